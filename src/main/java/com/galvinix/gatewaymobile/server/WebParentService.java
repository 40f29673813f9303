/*
 * Sends authenticated HTTP requests to the panel cloud server and returns the open connection,
 * whose body getBuffer can then read. Each request helper sets common headers through
 * setConnProperty and setUserCodeRemotePass, writes an optional JSON or form body, stores the
 * status in responseCode and passes it to sendError, which broadcasts an app intent for known
 * status codes. When sendError reports a rejected panel user code and the current panel's
 * userCodeRemotePassMode is 1, the helper blocks in showWaitForUserPassDialog until the dialog
 * calls setWaitForUserRemoteSaved. It then repeats the same request if the mode has become 2, so
 * the saved codes go out as headers. Two token requests post form-encoded OAuth grants, and a
 * deprecated PATCH path runs the same flow through the Apache client.
 */
package com.galvinix.gatewaymobile.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.interfaces.CallToWebParentInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.web_services.WsParent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CallToWebParentInterface because showWaitForUserPassDialog hands this instance to the
 * user code dialog, which releases a waiting request through setWaitForUserRemoteSaved.
 */
class WebParentService implements CallToWebParentInterface {

    private static int counter = 0;
    private static int formerResponseCode = -1;
    /**
     * Static, so a state recorded by one instance's PATCH is seen by the dialog step of any
     * instance. It holds the last "state" value sent, such as "disarm", until
     * showWaitForUserPassDialog resets it to "none".
     */
    private static String currentProcessType = "none";
    private ArrayList<Observer> obsevers = new ArrayList<>();
    /**
     * Default server base; the constructor replaces it with the gateway.server system property
     * when that property is set.
     */
    String URL = "https://api.panel-cloud.example";
    /**
     * Status of the most recent request. Each helper writes it before calling sendError, which
     * reads this field instead of taking the code as a parameter; the old-Android PATCH stores -1
     * here when no response came back.
     */
    int responseCode;
    /**
     * Volatile because setWaitForUserRemoteSaved writes it from the dialog side while another
     * thread polls it in showWaitForUserPassDialog; without volatile the polling thread might
     * never see the change.
     */
    private volatile boolean waitForUserRemoteSaved;

    WebParentService() {
        // The same default is passed as the fallback, so an unset property leaves the base
        // unchanged.
        this.URL = System.getProperty("gateway.server", "https://api.panel-cloud.example");
    }

    /**
     * Reads the whole response body as one string: the input stream for 200, 201 and 204, the
     * error stream for any other code. Lines are joined with their line breaks dropped, so a body
     * of "{" and "}" on two lines yields "{}". A null connection gives "". A NullPointerException
     * while opening the reader, as when there is no error stream, is caught and also leaves "".
     * The reader is closed in finally, and an IOException from reading or closing goes to the
     * caller.
     */
    String getBuffer(int responseCode, HttpURLConnection conn) throws IOException, NullPointerException {
        String buffer = "";
        if (conn == null) {
            return buffer;
        }
        BufferedReader br = null;
        try {
            if (responseCode == 200 || responseCode == 201 || responseCode == 204) {
                br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                br = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
            }
            String output;
            while (br != null && (output = br.readLine()) != null) {
                buffer += output;
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } finally {
            if (br != null) {
                br.close();
            }
        }
        return buffer;
    }

    /**
     * Returns the session's current panel, or null when there is no panel. It checks for a missing
     * UserSession instance before asking for the panel.
     */
    protected PanelModel hasPanelId() {

        PanelModel currentPanel = null;

        if (UserSession.getInstance() != null) {
            currentPanel = UserSession.getInstance().getCurrentPanel();
        }

        return currentPanel;
    }

    /**
     * Apache-client counterpart of sendError, used by getConnectionPatchOldAndroid, with the same
     * broadcast for each code. A 403 sends no forbidden broadcast and instead returns the negated
     * result of WsParent.handleInvalidUserCodeError on the entity text. Any other code, including
     * -1 for no response, returns true.
     */
    @Deprecated
    private boolean sendErrorOldAndroid(HttpResponse httpResponse, int areaId) {
        Log.d("sendError", "responseCode" + responseCode);
        Context context = GatewayMobile.getInstance();
        if (responseCode == 502) {//Panel disconnected
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".panel.disconnected"));
        } else if (responseCode == 200) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".action.success"));
            return true;
        } else if (responseCode == 503) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".action.error"));
        } else if (responseCode == 401) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".invalid.user.account"));
        } else if (responseCode == 403) {//Forbidden Error, Check if it is a invalid user code
            // The entity may be absent or unreadable; the invalid-code check then runs on an empty
            // string.
            HttpEntity httpEntity = null;
            if (httpResponse != null)
                httpEntity = httpResponse.getEntity();
            String jsonString = "";
            if (httpEntity != null) {
                try {
                    jsonString = EntityUtils.toString(httpEntity);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Negated so that a recognised invalid user code returns false, which matches
            // sendError's meaning of false.
            return !WsParent.handleInvalidUserCodeError(jsonString);
        } else if (responseCode == 404) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".error.not_found"));
        } else if (responseCode == 408) {//RequestTimeOut Error
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".server.request.timeout"));
        }

        return true;
    }

    /**
     * Broadcasts an app intent chosen by responseCode and tells the caller whether to stop. True
     * means return the connection as it is; false means the server rejected the panel user code
     * and the caller should ask for new codes. Only a 403 whose error body
     * WsParent.handleInvalidUserCodeError accepts yields false. Codes without a branch here, such
     * as 400 or 500, broadcast nothing and return true.
     */
    private boolean sendError(HttpURLConnection conn, int areaId) {

        Context context = GatewayMobile.getInstance();
        Log.d("sendError", "responseCode" + responseCode);
        // Each branch turns one HTTP status into a broadcast named with the current package
        // prefix. For example, 404 sends the not_found intent and returns true, so the caller
        // still gets the connection and can read the error body.
        if (responseCode == 502) {//Panel disconnected
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".panel.disconnected"));
        } else if (responseCode == 200) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".action.success"));
            return true;
        } else if (responseCode == 503) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".action.error"));
        } else if (responseCode == 401) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".invalid.user.account"));
        } else if (responseCode == 403) {//Forbidden Error, Check if it is a invalid user code
            // A missing error stream leaves responseData empty, and that empty string is still
            // handed to the invalid-code check.
            InputStream errorStream = conn.getErrorStream();
            BufferedReader br = errorStream == null ? null : new BufferedReader(new InputStreamReader(errorStream));
            String output, responseData = "";
            try {
                while (br != null && (output = br.readLine()) != null) {
                    responseData += output;
                }
                if (WsParent.handleInvalidUserCodeError(responseData)) {
                    return false;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            //Server Forbidden Error
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".server.forbidden"));
        } else if (responseCode == 404) {
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".error.not_found"));
        } else if (responseCode == 408) {//RequestTimeOut Error
            context.sendBroadcast(new Intent(GatewayMobile.currentPackage + ".server.request.timeout"));
        }

        return true;
    }

    /**
     * Applies the headers shared by the session-based helpers and returns the same connection so
     * it can be reassigned inline. content_json picks a JSON or a form-encoded Content-Type.
     * accept adds the signed-in user's Authorization header, so it requires UserSession to have a
     * current user. Callers that pass false either set Authorization themselves afterwards or send
     * none.
     */
    private HttpURLConnection setConnProperty(HttpURLConnection conn, boolean accept, boolean content_json, int readTimeOut, int connTimeOut) {
        conn.setReadTimeout(readTimeOut);
        conn.setConnectTimeout(connTimeOut);
        if (content_json) {
            conn.setRequestProperty("Content-Type", "application/json");
        } else {
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("charset", "utf-8");
        conn.setRequestProperty("X-Crow-Language", GatewayMobile.getAppLanguage());
        if (accept) {
            conn.setRequestProperty("Authorization", UserSession.getInstance().getCurrentUser().getHeader());
        }

        return conn;
    }

    /**
     * GET signed with the caller's Authorization header instead of the session user's. It returns
     * the connection when sendError says to stop. After a rejected user code in mode 1 it waits
     * for the dialog and may repeat the GET; otherwise it returns null, as it does after an
     * IOException or ArrayStoreException.
     */
    HttpURLConnection getConnectionGet(String urlString, String headerAuth) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // The caller's header: the panic widget signs in with its own account, not the session's.
            connection = setConnProperty(connection, false, false, 15000, 15000);
            connection.setRequestProperty("Authorization", headerAuth);
            setUserCodeRemotePass(connection);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            // getResponseCode sends the request and waits for the status line, so every header
            // must already be set before this point.
            responseCode = connection.getResponseCode();
            // True covers success and every other status, handled or not; only a rejected user
            // code continues to the dialog step below.
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                // The mode is read again after the wait because it can change while the dialog is
                // open. With 2, the repeated call picks up the saved codes in
                // setUserCodeRemotePass; any other value drops through to return null.
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionGet(urlString, headerAuth);
                }
            }
        } catch (IOException | ArrayStoreException e) {
            e.printStackTrace();
            Log.d("checkResponseCode", "getConnectionGet Response Code : " + e.getMessage());
        }

        return null;
    }

    /**
     * PUT of a JSON body, authorised as the session user. Only MalformedURLException and
     * ProtocolException are caught, so other IOExceptions, such as a failed connect or write,
     * reach the caller through the throws clause. After a successful code entry it repeats with
     * the same arguments.
     */
    HttpURLConnection getConnectionPut(String urlString, String headerAuth, JSONObject object) throws IOException {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            setUserCodeRemotePass(connection);
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            // getOutputStream opens the connection, so the request method and headers above must
            // be final before the body is written.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            // A null object skips the write, so the PUT goes out with an empty body.
            if (object != null)
                writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPut(urlString, headerAuth, object);
                }
            }
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        } catch (ProtocolException pe) {
            pe.printStackTrace();
        }

        return null;
    }

    /**
     * PUT with doOutput set but no body written, because getOutputStream is never called;
     * getResponseCode opens the connection.
     */
    protected HttpURLConnection getConnectionPut(String urlString, String headerAuth) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            setUserCodeRemotePass(connection);
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPut(urlString, headerAuth);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * timeOut sets both the read and the connect timeout; for example, 30000 allows up to 30 s for
     * each.
     */
    HttpURLConnection getConnectionPut(String urlString, String headerAuth, int timeOut) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, timeOut, timeOut);
            connection.setRequestMethod("PUT");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPut(urlString, headerAuth, timeOut);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * PUT carrying an explicit panel user code. X-Crow-CP-user is set before setConnProperty and
     * setUserCodeRemotePass, and the latter fills only headers that are still unset, so the
     * caller's code is sent even in mode 2.
     */
    HttpURLConnection getConnectionPut(JSONObject object, String urlString, String userCode) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("X-Crow-CP-user", userCode);
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestMethod("PUT");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                if (connection != null) {
                    showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                }
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    // The retry goes through the overload without a user code, so X-Crow-CP-user
                    // now comes from the panel's saved external code and Authorization from the
                    // session.
                    return getConnectionPut(urlString, null, object);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * PUT of a JSON body with no Authorization header, since accept is false and none is added
     * here; panel codes are still attached in mode 2.
     */
    protected HttpURLConnection getConnectionPut(String urlString, JSONObject obj) {

        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, false, true, 15000, 15000);
            connection.setRequestMethod("PUT");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(obj.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPut(urlString, obj);
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * PUT signed with the caller's Authorization header. It has no dialog step: when sendError
     * reports a rejected user code, it returns null at once.
     */
    protected HttpURLConnection getConnectionPut(String urlString, JSONObject object, String headerAuth) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, false, true, 15000, 15000);
            connection.setRequestProperty("Authorization", headerAuth);
            connection.setRequestMethod("PUT");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * POST of a JSON body as the session user. A null object throws NullPointerException out of
     * the method, because only IOException is caught. After a rejected code in mode 1, it waits
     * for the dialog and repeats with the same body.
     */
    protected HttpURLConnection getConnectionPost(String urlString, JSONObject object) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestMethod("POST");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPost(urlString, object);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The parameter URL shadows the field of the same name, so the request goes to the argument
     * rather than the configured base. The caller's X-Crow-CP-user is set first, so
     * setUserCodeRemotePass keeps it. The retry calls the two-argument POST, which sends the
     * panel's saved code instead.
     */
    HttpURLConnection getConnectionPost(String URL, JSONObject object, String userCode) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("X-Crow-CP-user", userCode);
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestMethod("POST");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();
            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPost(URL, object);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Only the read timeout follows timeOut; the connect timeout stays at 15000 ms. For example,
     * timeOut = 60000 allows a minute for the response but still only 15 s to connect.
     */
    protected HttpURLConnection getConnectionPost(String urlString, JSONObject userObj, int timeOut) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, timeOut, 15000);
            connection.setRequestMethod("POST");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(userObj.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPost(urlString, userObj, timeOut);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * DELETE that carries a JSON body, written through the output stream the same way as the POST
     * and PUT helpers; object must not be null.
     */
    protected HttpURLConnection getConnectionDelete(String urlString, JSONObject object) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestMethod("DELETE");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionDelete(urlString, object);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * DELETE without a body, authorised as the session user through setConnProperty, with the
     * usual dialog and retry step.
     */
    protected HttpURLConnection getConnectionDelete(String urlString, String headerAuth) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestMethod("DELETE");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionDelete(urlString, headerAuth);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * X-Crow-CP-user is set after setConnProperty but before setUserCodeRemotePass, which leaves
     * the caller's code in place. The retry calls the two-argument DELETE, so after new codes are
     * saved the panel's code replaces the rejected one.
     */
    protected HttpURLConnection getConnectionDelete(String urlString, String headerAuth, String userCode) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestProperty("X-Crow-CP-user", userCode);
            connection.setRequestMethod("DELETE");
            setUserCodeRemotePass(connection);
            connection.setDoInput(true);
            connection.setDoOutput(true);

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionDelete(urlString, headerAuth);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Runs the same request flow for PATCH through the Apache DefaultHttpClient and returns the
     * HttpResponse instead of a connection. If the JSON cannot be wrapped in a StringEntity,
     * nothing is sent and null is returned. Headers go on with setHeader, which replaces earlier
     * values, so a retry that reuses the same HttpPatch does not duplicate them. A missing
     * response sets responseCode to -1, which sendErrorOldAndroid treats as done, so null is
     * returned.
     */
    @Deprecated
    protected HttpResponse getConnectionPatchOldAndroid(HttpPatch patch, JSONObject obj) {
        HttpResponse response = null;
        StringEntity se = null;
        DefaultHttpClient httpClient;

        try {
            se = new StringEntity(obj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (se != null) {
            se.setContentType("application/json");
            patch.setEntity(se);
            patch.setHeader("Authorization", UserSession.getInstance().getCurrentUser().getHeader());
            patch.setHeader("Accept", "application/json");
            patch.setHeader("charset", "utf-8");
            patch.setHeader("X-Crow-Language", GatewayMobile.getAppLanguage());

            httpClient = new DefaultHttpClient();

            try {
                response = httpClient.execute(patch);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (response != null) {
                responseCode = response.getStatusLine().getStatusCode();
            } else {
                responseCode = -1;
            }
            if (sendErrorOldAndroid(response, -1)) return response;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(null);
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPatchOldAndroid(patch, obj);
                }
            }
        }

        return response;
    }


    /**
     * PATCH of a JSON body as the session user, with the usual dialog and retry step. A
     * JSONException is caught together with IOException and yields null.
     */
    protected HttpURLConnection getConnectionPatch(String urlString, JSONObject object) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // The state, for example "disarm", is recorded before sending, so a dialog raised by
            // this request can report whether a disarm was rejected.
            if (object.has("state"))
                currentProcessType = object.getString("state");
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestMethod("PATCH");
            setUserCodeRemotePass(connection);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPatch(urlString, object);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same flow as the two-argument PATCH, but it sends the caller's user code. That header is set
     * after setConnProperty and before setUserCodeRemotePass, so it is kept. areaId is passed on
     * to sendError.
     */
    protected HttpURLConnection getConnectionPatch(String urlString, JSONObject object, String userCode, int areaId) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            if (object.has("state"))
                currentProcessType = object.getString("state");
            connection = setConnProperty(connection, true, true, 15000, 15000);
            connection.setRequestProperty("X-Crow-CP-user", userCode);
            connection.setRequestMethod("PATCH");
            setUserCodeRemotePass(connection);
            connection.setDoOutput(true);

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(object.toString());
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();
            if (sendError(connection, areaId)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    // The retry sends the code just saved in the dialog, not the rejected one.
                    return getConnectionPatch(urlString, object, UserSession.getInstance().getCurrentPanel().externalUserCode, areaId);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests new tokens with an OAuth refresh_token grant. The client identifies itself with
     * HTTP Basic: the constant client credentials string is Base64-encoded with NO_WRAP, so the
     * header value has no line break. It has no dialog step, so a rejected user code returns null.
     */
    protected HttpURLConnection getAuthConnectionPost(String urlString, int timeOut, String refreshToken) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(timeOut);
            connection.setConnectTimeout(timeOut);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("X-Crow-Language", GatewayMobile.getAppLanguage());
            connection.setRequestMethod("POST");
            setUserCodeRemotePass(connection);
            connection.setDoOutput(true);

            // Uri.Builder form-encodes the body; for example, a token abc gives
            // grant_type=refresh_token&refresh_token=abc.
            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("grant_type", "refresh_token")
                    .appendQueryParameter("refresh_token", refreshToken);
            String query = builder.build().getEncodedQuery();

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();

            if (sendError(connection, -1)) return connection;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Signs in with an OAuth password grant, using the same Basic client header and form encoding
     * as the refresh request. For example, username u and password p give
     * grant_type=password&username=u&password=p. Uri.Builder percent-encodes reserved characters,
     * so a password containing & cannot split the form fields.
     */
    protected HttpURLConnection getAuthConnectionPost(String urlString, int timeOut, String username, String password) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setReadTimeout(timeOut);
            connection.setConnectTimeout(timeOut);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("X-Crow-Language", GatewayMobile.getAppLanguage());
            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(), Base64.NO_WRAP));
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestMethod("POST");
            setUserCodeRemotePass(connection);
            connection.setDoOutput(true);

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("grant_type", "password")
                    .appendQueryParameter("username", username)
                    .appendQueryParameter("password", password);
            String query = builder.build().getEncodedQuery();

            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            responseCode = connection.getResponseCode();

            if (sendError(connection, -1)) return connection;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * GET as the session user. Unlike the other helpers, it reads the current panel once, before
     * sendError, and checks the mode on that same object after the wait. The retry therefore
     * happens only if that PanelModel instance changes; a different panel placed into the session
     * in the meantime is not seen.
     */
    protected HttpURLConnection getConnectionGet(String urlString) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            setUserCodeRemotePass(connection);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            responseCode = connection.getResponseCode();
            PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
            if (sendError(connection, -1)) return connection;


            if (currentPanel != null && currentPanel.userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (currentPanel.userCodeRemotePassMode == 2) {
                    return getConnectionGet(urlString);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("checkResponseCode", "getConnectionGet Response Code : " + e.getMessage());
        }

        return null;
    }

    /**
     * POST with no body and doOutput left unset; getResponseCode opens the connection with the
     * headers as they stand.
     */
    protected HttpURLConnection getConnectionPost(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            setUserCodeRemotePass(connection);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionPost(urlString);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("checkResponseCode", "getConnectionPost Response Code : " + e.getMessage());
        }

        return null;
    }

    /**
     * Bodyless DELETE as the session user with the usual dialog and retry step. An IOException is
     * logged under checkResponseCode and gives null.
     */
    protected HttpURLConnection getConnectionDelete(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection = setConnProperty(connection, true, true, 15000, 15000);
            setUserCodeRemotePass(connection);
            connection.setRequestMethod("DELETE");
            connection.setDoInput(true);

            responseCode = connection.getResponseCode();
            if (sendError(connection, -1)) return connection;

            if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 1) {
                showWaitForUserPassDialog(connection.getRequestProperty("X-Crow-CP-user"));
                if (UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
                    return getConnectionDelete(urlString);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("checkResponseCode", "getConnectionDelete Response Code : " + e.getMessage());
        }

        return null;
    }

    // Shows the user code / remote password dialog and blocks until it is dismissed
    private void showWaitForUserPassDialog(String userCode) {
        // Before the dialog it broadcasts user.code.invalid.info, with isDisarmProcess true only
        // when the last PATCH state was "disarm". It then resets the state to "none", so a later
        // dialog for an unrelated request is not flagged as a disarm.
        Intent i = new Intent(GatewayMobile.currentPackage + ".user.code.invalid.info");
        i.putExtra("isDisarmProcess", currentProcessType.equals("disarm"));
        GatewayMobile.getInstance().sendBroadcast(i);
        currentProcessType = "none";
        // The dialog is posted to the main looper because views must be built on the UI thread.
        // This method must itself run on a worker thread: on the main thread the loop below would
        // keep the posted dialog from ever running.
        new Handler(Looper.getMainLooper())
                .post(() -> CustomDialog.getInstance().showUserCodeRemotePassDialog(GatewayMobile.getInstance().getCurrentActivity(), this));
        // Only setWaitForUserRemoteSaved(false, ...) clears the flag. The loop polls it every 500
        // ms, and because an interrupt is only logged, it keeps waiting after one.
        waitForUserRemoteSaved = true;
        while (waitForUserRemoteSaved) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In mode 2 it attaches the panel's saved remote password and user code as X-Crow-CP-remote
     * and X-Crow-CP-user. Each header is set only if it is still absent, so a user code the caller
     * put on the connection first wins over the saved one. In any other mode, or with no panel,
     * nothing is added.
     */
    private void setUserCodeRemotePass(HttpURLConnection connection) {
        if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().userCodeRemotePassMode == 2) {
            if (connection.getRequestProperty("X-Crow-CP-remote") == null)
                connection.setRequestProperty("X-Crow-CP-remote", UserSession.getInstance().getCurrentPanel().externalRemotePass);
            if (connection.getRequestProperty("X-Crow-CP-user") == null)
                connection.setRequestProperty("X-Crow-CP-user", UserSession.getInstance().getCurrentPanel().externalUserCode);
        }
    }

    /**
     * Called through CallToWebParentInterface, the type handed to the dialog. Passing saved =
     * false releases the thread waiting in showWaitForUserPassDialog, while true keeps it waiting.
     * With updateServer, it broadcasts the panel's external user code and remote password as
     * userCode and remotePass extras. When there is no current panel, the flag is still set but no
     * broadcast is sent.
     */
    @Override
    public void setWaitForUserRemoteSaved(boolean saved, boolean updateServer) {
        waitForUserRemoteSaved = saved;
        if (updateServer) {
            Intent intent = new Intent(GatewayMobile.currentPackage + ".save.user.code.remote.pass.in.server");
            // setPackage limits delivery to receivers inside this app, so the codes in the extras
            // are not sent to other packages.
            intent.setPackage(GatewayMobile.getInstance().getPackageName());
            PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
            if (currentPanel == null)
                return;
            intent.putExtra("userCode", currentPanel.externalUserCode);
            intent.putExtra("remotePass", currentPanel.externalRemotePass);
            GatewayMobile.getInstance().sendBroadcast(intent);
        }
    }
}
