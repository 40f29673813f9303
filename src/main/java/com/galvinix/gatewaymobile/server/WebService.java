/*
 * Wraps the gateway's REST endpoints for the mobile app: each synchronized method builds a URL
 * from the inherited base URL, opens a connection through an inherited helper, reads the body with
 * getBuffer and disconnects in a finally block. Most panel-scoped calls first ask hasPanelId() for
 * the selected PanelModel and give up with an empty string, often writing -1 into the caller's
 * result array, when there is none. Status codes are read from the responseCode field after the
 * connection helper returns and are handed back through one-element int arrays or a
 * caller-supplied Map. Callers mostly receive the raw response text and parse it themselves; only
 * a few methods pull single values out of the JSON. Password change is the one asynchronous call,
 * made through Ion with a completion callback.
 */
package com.galvinix.gatewaymobile.server;

import android.text.TextUtils;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserPanel;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton client. Every request method is synchronized on the instance, so requests made through
 * the shared object run one at a time, each holding the lock for its whole network round trip.
 */
public class WebService extends WebParentService {

    /**
     * Holds the single instance; stays null until getInstance is first called.
     */
    private static WebService instance = null;

    String headerParam = "";

    String Mail = "";


    /**
     * Private, so getInstance is the only place an instance can come from.
     */
    private WebService() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Because the synchronized methods lock on this object, sharing it is what makes them queue
     * behind one another.
     */
    public static WebService getInstance() {
        if (instance == null)
            instance = new WebService();
        return instance;
    }

    /**
     * Renames the user's link to the current panel with a PUT to /panel_users/{userPanelId}/,
     * resending the user code and the panel's mac and remote access password along with the new
     * name. Returns null when no connection is opened, leaving rspParams as it was; otherwise
     * rspParams[0] receives the status code and the body is returned, or an empty string if
     * reading it threw.
     */
    public synchronized String updatePanelName(PanelModel panel, int[] rspParams, String name){
        String urlParams = URL + "/panel_users/" + panel.getUserPanelId() + "/";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_code", panel.getUser_code());
            jsonObject.put("name", name);
            // The panel's identifying credentials travel nested under control_panel, the same
            // shape updatePanel sends.
            JSONObject control_panel = new JSONObject();
            control_panel.put("mac", panel.getMac());
            control_panel.put("remote_access_password", panel.getRemote_access_password());
            jsonObject.put("control_panel", control_panel);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpURLConnection connection = null;
        String response = "";
        try {
            // The Authorization value comes from the current session's user, so a user must be
            // logged in before this is called.
            connection = getConnectionPut(urlParams, jsonObject, UserSession.getInstance().getCurrentUser().getHeader());
            if (connection == null)
                return null;

            response = getBuffer(responseCode, connection);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // Written after the finally block, so it is also reached when getBuffer threw; it reports
        // whatever responseCode held at that point.
        rspParams[0] = responseCode;

        return response;
    }

    /**
     * Updates the selected panel's record with a PATCH to /panels/{id}/, sending the user code
     * plus a control_panel object holding the mac, the new remote access password and, when known,
     * the coordinates. With no selected panel it returns an empty string and sets rspParams[0] to
     * -1 without touching the network.
     */
    public synchronized String updatePanel(String user_code, String remote_access_password, int[] rspParams, double latitude, double longitude){
        PanelModel panel = hasPanelId();
        if(panel == null){
            rspParams[0] = -1;
            return "";
        }
        String urlParams = URL + "/panels/" + panel.getId() + "/";

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_code", user_code);
            JSONObject control_panel = new JSONObject();
            control_panel.put("mac", panel.getMac());
            control_panel.put("remote_access_password", remote_access_password);
            // -1 in either coordinate means unknown, and both are sent only when neither is -1.
            // Example: latitude 32.1 with longitude -1 sends no location fields at all.
            if(longitude != -1 && latitude != -1) {
                control_panel.put("longitude", longitude);
                control_panel.put("latitude", latitude);
            }
            jsonObject.put("control_panel", control_panel);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpURLConnection connection = null;
        String response = "";
        try {
            // The PATCH helper gets only the URL and body here; no session header is passed
            // explicitly, unlike the PUT in updatePanelName.
            connection = getConnectionPatch(urlParams, jsonObject);

            if (connection == null)
                return null;

            response = getBuffer(responseCode, connection);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        // Reached after a read failure too, so rspParams[0] can hold a success code while the
        // returned body is empty.
        rspParams[0] = responseCode;

        return response;
    }

    /**
     * Drops the selected panel's connection with a DELETE to /panels/{id}/connection/, the same
     * path GetConnectedUsing reads. No selected panel gives an empty string and -1 in
     * rspParams[0]; no connection gives null with rspParams untouched.
     */
    public synchronized String resetPanel(int[] rspParams){
        PanelModel panel = hasPanelId();
        if(panel == null){
            rspParams[0] = -1;
            return "";
        }
        String urlParams = URL + "/panels/" + panel.getId() + "/connection/";

        HttpURLConnection connection = null;
        String response = "";
        try {
            connection = getConnectionDelete(urlParams, UserSession.getInstance().getCurrentUser().getHeader());

            if (connection == null)
                return null;

            response = getBuffer(responseCode, connection);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        rspParams[0] = responseCode;

        return response;
    }

    /**
     * Exchanges a refresh token for new tokens at /o/token/. Returns an empty string when no
     * connection opens, the literal text "401" when the server rejects the token, and otherwise
     * the response body with the status code in rspCodeParams[0].
     */
    public synchronized String RefreshLogin(String refToken, int[] rspCodeParams){
        String urlParams = URL + "/o/token/";

        String NewloginResultString = "";

        HttpURLConnection connection = null;
        try {
            connection = getAuthConnectionPost(urlParams, 25000, refToken);
            if (connection == null)
                return "";

            // A 401 returns before the body is read and before rspCodeParams is written, so
            // callers must compare the returned text with "401" rather than inspect the array.
            boolean isUnAuthorised = responseCode == 401;
            if (isUnAuthorised) {
                return String.valueOf(responseCode);
            }
            NewloginResultString = getBuffer(responseCode, connection);

        } catch (Exception e) {
            // Any failure, including one while reading the body, is only logged; the method then
            // falls through and returns whatever text was read, usually an empty string.
            Log.d("NewLogin", "catch" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        rspCodeParams[0] = responseCode;
        Log.d("NewLogin", "token response received");
        return NewloginResultString;
    }

    /**
     * login and get string response.
     *
     * @return the 401 response code as a string, or the response String.
     */
    public synchronized String NewLogin(String mail, String password) {
        // Uses the same token endpoint as RefreshLogin but with the trimmed email and password as
        // credentials, and hands back no status code, so the only outcomes are an empty string,
        // the text "401" or the body. A null mail or password throws inside the try and is caught,
        // which also yields an empty string.
        String urlParams = URL + "/o/token/";

        String NewloginResultString = "";

        HttpURLConnection connection = null;
        try {
            connection = getAuthConnectionPost(urlParams, 25000, mail.trim(), password.trim());
            if (connection == null)
                return "";

            boolean isUnAuthorised = responseCode == 401;
            if (isUnAuthorised) {
                return String.valueOf(responseCode);
            }
            NewloginResultString = getBuffer(responseCode, connection);

        } catch (Exception e) {
            Log.d("NewLogin", "catch" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("NewLogin", "token response received");
        return NewloginResultString;
    }

    /**
     * Ends the session by GET on /logout_rest, passing the refresh token where other calls pass
     * the access key. Returns the body, or an empty string when no connection opens or reading
     * throws an IOException; other exception types are not caught here.
     */
    public synchronized String Logout(String refreshToken){
        String urlParams = URL + "/logout_rest";
        String logoutResultString = "";

        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, refreshToken);

            // When no connection is opened the method returns an empty string at once; the finally
            // block still runs but has nothing to disconnect.
            if (connection != null) {
                logoutResultString = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException e) {
            Log.e("httpException", "Logout IOException " + e.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("Logout", logoutResultString);
        return logoutResultString;
    }

    /**
     * PUTs to /api/personal/access/disconnect/ with the key and returns the integer status field
     * of the JSON reply. The result stays -1 when no connection opens, the reply is not 200 or
     * 201, the body is not JSON, or it has no status field.
     */
    public synchronized int disconnectPanels(String key, String serialNumber) {
        String urlParams = URL + "/api/personal/access/disconnect/";
        HttpURLConnection connection = null;
        int state = -1;
        try {
            Log.d("disconnectPanels", urlParams);
            connection = getConnectionPut(urlParams, key);

            if (connection != null) {
                // Reads the code straight from the connection into a local that shadows the
                // responseCode field, so this method does not depend on the field's value.
                int responseCode = connection.getResponseCode();
                String responseStr = getBuffer(responseCode, connection);

                // Any other code becomes an exception so the shared catch handles it. Example: a
                // 404 throws, is logged, and the method returns -1.
                if (responseCode != 200 && responseCode != 201)
                    throw new Exception("" + responseCode);

                JSONObject result = new JSONObject(responseStr);
                if (result.has("status")) {
                    state = result.getInt("status");
                }
                Log.d("disconnectPanels","state" + state);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return state;
    }

    /**
     * Asks /panels/{serialNumber}/checkPanelData whether the panel's data has changed and returns
     * the updated flag. Side results go into responseArr: ConfigNumKey receives panelConfigNumber
     * when present, and ErrorType receives 403 for a rejected request or credentials, or the
     * status of a JSON-encoded error. The map must be non-null and mutable.
     */
    public synchronized boolean checkPanelData(String key, String serialNumber, Map<String, Integer> responseArr) {
        String urlParams = URL + "/panels/" + serialNumber + "/checkPanelData";
        String responseStr = "";
        HttpURLConnection connection = null;
        boolean isUpdate = false;
        try {
            connection = getConnectionGet(urlParams, key);

            if (connection == null)
                return false;

            // A 403 is recorded before the body is read, so it is kept even if the body turns out
            // empty or unparseable.
            if(responseCode == 403){
                responseArr.put("ErrorType",403);
            }

            responseStr = getBuffer(responseCode, connection);
        } catch (IOException e) {
            // Only IOException is caught here and there is no finally on this block; the
            // connection is closed by the finally of the parsing try below.
            Log.e("httpException", "checkPanelData IOException " + e.getMessage());
        }
        Log.d("checkPanelData", responseStr);
        // Parsing runs even if the request failed; an empty string makes JSONObject throw, the
        // exception is caught and the method returns false.
        try {
            JSONObject response = new JSONObject(responseStr);
            isUpdate = response.has("updated") ? response.getBoolean("updated") : false;
            if(response.has("panelConfigNumber")){
                responseArr.put("ConfigNumKey",response.getInt("panelConfigNumber"));
            }
            if(response.has("error")){
                String error = response.getString("error");
                // Credential failures are recognised by their message text and reported as 403,
                // and the method returns false even if updated was true.
                if(error.contains("Wrong remote access password") || error.contains("Wrong user code")){
                    responseArr.put("ErrorType",403);
                    return false;
                }
                // Any other error text is expected to be a JSON object carrying a status. If it is
                // not JSON, the exception is caught and the updated flag already read is returned.
                JSONObject error1 = new JSONObject(error);
                if(error1.has("status")){
                    responseArr.put("ErrorType",error1.getInt("status"));
                    // Only a 403 forces false. Example: error {"status":500} with updated true
                    // stores ErrorType 500 and still returns true.
                    if(responseArr.get("ErrorType") == 403){
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("checkPanelData", "" + isUpdate);
        return isUpdate;
    }

    /**
     * Connects the account to a panel with a PUT to /api/personal/access/connect, sending the
     * trimmed remote access password, user code and serial number as mac. Returns the status code
     * as text, an exception's message when the request throws, an empty string when no connection
     * opens, or the state field when the result parses as a JSON object.
     */
    public synchronized String connectToPanelByUserAndRemote(String key, String userCode, String remoteAccessPassword, String serialNumber) {
        JSONObject jsonObject = new JSONObject();

        try {
            // A null argument throws here and is caught, so the request still goes out with only
            // the fields set before it.
            jsonObject.put("remoteAccessPassword", remoteAccessPassword.trim());
            jsonObject.put("userCode", userCode.trim());
            jsonObject.put("mac", serialNumber.trim());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String urlParams = URL + "/api/personal/access/connect";

        String response = "";
        HttpURLConnection connection = null;
        String result;
        try {
            connection = getConnectionPut(urlParams, key, jsonObject);

            if (connection == null)
                return "";
            response = getBuffer(responseCode, connection);
            // The status code becomes the result as text, for example "200"; the body in response
            // is only logged, never parsed.
            result = responseCode + "";
        } catch (Exception e) {
            Log.d("connectToPanel", "Exception" + e.getMessage());
            e.printStackTrace();
            Log.d("connectToPanel", response);
            result = e.getMessage();
        }
        // A bare code such as "200" is not a JSON object, so JSONObject throws, the catch logs it
        // and the code text is returned unchanged. Only a result that is a JSON object with state
        // is replaced, which can happen when an exception message holds JSON.
        try{
            // e.getMessage() can be null, and the parse is skipped in that case, so null can be
            // returned.
            if (result != null) {
                JSONObject res = new JSONObject(result);
                if(res.has("state")){
                    result = res.getString("state");
                }
            }
        } catch (JSONException e) {
            Log.e("connectToPanel","JSONException" + e.getMessage());
            e.printStackTrace();
        }finally {
            Log.d("connectToPanel", String.valueOf(result));
            if (connection != null) {
                connection.disconnect();

            }
        }

        return result;
    }


    /**
     * Checks whether the key is still accepted by calling /api/account/me. arrCodeResponse[0]
     * receives the status code, or 401 when an IOException occurs, and is left alone when no
     * connection opens.
     */
    public synchronized String TestSession(String key, int[] arrCodeResponse) {
        String urlParams = URL + "/api/account/me";

        String response = "";
        HttpURLConnection connection = null;

        try {
            connection = getConnectionGet(urlParams, key);

            if (connection == null)
                return "";
            arrCodeResponse[0] = responseCode;
            response = getBuffer(responseCode, connection);

        } catch (IOException ex) {
            arrCodeResponse[0] = 401;
            Log.e("httpException", "TestSession IOException " + ex.getMessage());
        }
        try {
            // A malformed or empty body makes JSONObject throw, which is caught; the values read
            // from login or auth do not change the result.
            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("login")) {
                jsonObject.getString("login");
            } else {
                if (jsonObject.has("auth")) {
                    jsonObject.getString("auth");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }

        // Every path returns an empty string, so callers learn the outcome only from
        // arrCodeResponse[0].
        return "";
    }

    /**
     * Fetches the first page of the account's panel links from /panel_users/ with the given key.
     * arrCodeResponse[0] is written only when a connection opens; the body, or an empty string, is
     * returned.
     */
    public synchronized String getPanelsListStr(String key, int[] arrCodeResponse) {
        String urlParams = URL + "/panel_users/";

        String responseStr = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, key);

            if (connection != null) {
                arrCodeResponse[0] = responseCode;
                responseStr = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "getPanelsListStr IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("getPanelsListStr", "response.toString() : " + responseStr);
        return responseStr;
    }

    /**
     * Deletes panel panId with a DELETE to /panels/{panId}/ using the session's header. rsp[0] is
     * written before the null check, so it receives the current responseCode even when no
     * connection was opened.
     */
    public synchronized String deletePanel(int panId,int[] rsp){
        String urlParams = URL + "/panels/"+panId+"/";

        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionDelete(urlParams, UserSession.getInstance().getCurrentUser().getHeader());
            rsp[0] = responseCode;
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "deletePanel IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("deletePanel", "response.toString() : " + response);
        return response;
    }

    /**
     * Same endpoint as the two-argument overload but follows paging: when PanelModel.isAddPanels
     * is set, the query of the stored next link is appended. Both values are static state on
     * PanelModel, so they must be set before this is called.
     */
    public synchronized String getPanelsListStr(String key) {
        String urlParams = URL + "/panel_users/";
        if (PanelModel.isAddPanels) {
            // Guards against both a missing link and the literal text "null". Example: a next link
            // whose last segment after '/' is "?page=2" makes the request go to
            // /panel_users/?page=2.
            if (!(PanelModel.next == null) && !PanelModel.next.equals("null")) {
                urlParams += PanelModel.next.substring(PanelModel.next.lastIndexOf('/') + 1);
            }
        }

        String responseStr = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, key);


            if (connection != null) {
                responseStr = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "getPanelsListStr IOException " + ex.getMessage());
        } finally {

            if (connection != null)
                connection.disconnect();
        }
        Log.d("getPanelsListStr", "response.toString() : " + responseStr);
        return responseStr;
    }

    /**
     * Fetches the status of every panel the key can access from /api/personal/access/status. An
     * empty body, a failed read or a missing connection all give an empty string.
     */
    public synchronized String GetAllPanelStatus(String key) {
        String urlParams = URL + "/api/personal/access/status";

        String responseStr = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, key);

            if (connection != null) {
                responseStr = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("GetAllPanelStatus", "GetAllConfiguration IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        if (responseStr == null || responseStr.equals(""))
            return "";
        Log.d("GetAllPanelStatus", "response: " + responseStr);

        return responseStr;
    }

    /**
     * Raises a panic alarm with a PUT to /api/personal/access/alarm/panic. A non-null pin is sent
     * as userCode; a null pin sends a null body.
     */
    public synchronized String SendPanic(String key, String pin) {
        String urlParams = URL + "/api/personal/access/alarm/panic";

        JSONObject jsonObject = null;
        if (pin != null) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("userCode", pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String responseStr = "";
        HttpURLConnection connection = null;
        try {
            // The three-argument PUT helper is given the key and the possibly null JSON object.
            connection = getConnectionPut(urlParams, key, jsonObject);

            if (connection != null) {
                responseStr = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetRssiInfo IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("SendPanic", "response.toString() : " + responseStr);
        return responseStr;
    }

    /**
     * Sends a panic alarm like SendPanic but with a caller-built JSON body. If jsonData does not
     * parse, jsonObject stays null and the request goes out with a null body, the same as
     * SendPanic without a pin.
     */
    public synchronized String SendPanicInfo(String key, String jsonData) {
        String urlParams = URL + "/api/personal/access/alarm/panic";

        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject(jsonData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String responseStr = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionPut(urlParams, key, jsonObject);

            if (connection != null) {
                responseStr = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetRssiInfo IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("SendPanicInfo", "response.toString() : " + responseStr);
        return responseStr;
    }


    /**
     * Fetches the battery voltage reading from /api/personal/access/getBatteryVoltage using the
     * key; the raw body is returned for the caller to parse.
     */
    public synchronized String GetBatteryVoltage(String key, String serialNumberPanel) {
        String urlParams = URL + "/api/personal/access/getBatteryVoltage";

        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, key);


            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetBatteryVoltage IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("InfoProcess", "GetBatteryVoltage response: " + response);
        return response;
    }
    /**
     * Reads the selected panel's ethernet module details from /panels/{id}/module/ethernet/info/
     * with the session header. The wifi, gsm and radio methods below differ only in the module
     * segment of the path.
     */
    public synchronized String GetEthernetInfo(){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";
        String urlParams = URL + "/panels/" + panel.getId()+  "/module/ethernet/info/";

        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, UserSession.getInstance().getCurrentUser().getHeader());


            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetEthernetInfo IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("InfoProcess", "GetEthernetInfo response:" + response);
        return response;
    }
    /**
     * Same request shape as GetEthernetInfo, for the wifi module.
     */
    public synchronized String GetWifiInfo(){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";
        String urlParams = URL + "/panels/" + panel.getId()+  "/module/wifi/info/";

        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, UserSession.getInstance().getCurrentUser().getHeader());


            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetWifiInfo IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("InfoProcess", "GetWifiInfo response:" + response);
        return response;
    }
    /**
     * Same request shape as GetEthernetInfo, for the gsm module.
     */
    public synchronized String GetGsmInfo(){

        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";
        String urlParams = URL + "/panels/" + panel.getId()+  "/module/gsm/info/";

        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, UserSession.getInstance().getCurrentUser().getHeader());


            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetGsmInfo IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("InfoProcess", "GetGsmInfo response:" + response);
        return response;
    }
    /**
     * Same request shape as GetEthernetInfo, for the radio module.
     */
    public synchronized String GetRadioInfo(){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";
        String urlParams = URL + "/panels/" + panel.getId()+  "/module/radio/info/";

        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, UserSession.getInstance().getCurrentUser().getHeader());


            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetRadioInfo IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("InfoProcess", "GetRadioInfo response:" + response);
        return response;
    }

    /**
     * Reads how the selected panel is currently connected from /panels/{id}/connection/, the
     * resource resetPanel deletes.
     */
    public synchronized String GetConnectedUsing(){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";
        String urlParams = URL + "/panels/" + panel.getId()+  "/connection/";

        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, UserSession.getInstance().getCurrentUser().getHeader());


            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetConnectedUsing IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("GetConnectedUsing","GetConnectedUsing response:" + response);
        return response;
    }


    /**
     * Reads GSM module info from /api/personal/access/getGsmModuleInfo and extracts the signal
     * value. Returns an empty string when no connection opens, null when the array is empty, the
     * body is not a JSON array or an IOException occurs, and otherwise the text of the first
     * element after its first colon.
     */
    public synchronized String GetPanelRssi(String key, String serialNumberPanel) {
        String urlParams = URL + "/api/personal/access/getGsmModuleInfo";


        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(urlParams, key);


            if (connection != null) {
                String response = getBuffer(responseCode, connection);
                String rssi = null;
                try {
                    JSONArray result = new JSONArray(response);
                    if (result.length() > 0){
                        rssi = result.get(0).toString();
                        // Example: a first element of "rssi:-71" yields "-71". If the element has
                        // no colon, indexOf gives -1 and substring(0) keeps the whole text.
                        rssi = rssi.substring(rssi.indexOf(':')+1);
                    }
                    Log.d("InfoProcess", "GetPanelRssi response:" + rssi);
                    // Returning inside the try still runs the finally, so the connection is
                    // disconnected on this path too.
                    return rssi;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("httpException", "GetRssiInfo IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        return null;
    }
    /**
     * Fetches the selected panel's areas from /panels/{id}/areas/. Uses the one-argument GET
     * helper, so no header or key is passed explicitly.
     */
    public synchronized String GetAreasByPanel(){

        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response =  "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/areas/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (Exception e) {
            // Catches every Exception, not only IOException, so any failure yields an empty
            // string.
            Log.e("GetAreasByPanel", "getPanelsListStr IOException " + e.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("GetAreasByPanel", "response: " + response);
        return response;
    }
    /**
     * Fetches one page of the selected panel's event log, with pageNum sent as the page query
     * parameter. Returns the body on success, an empty string when there is no panel or
     * connection, and null after an IOException.
     */
    public synchronized String getEventsByPanel(int pageNum){

        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response =  "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/events/?page="+pageNum;
        try {
            httpURLConnection = getConnectionGet(urlParams, UserSession.getInstance().getCurrentUser().getHeader());
            if (httpURLConnection == null)
                return "";


            response = getBuffer(responseCode, httpURLConnection);
            return response;
        } catch (IOException ex) {
            Log.e("httpException", "getEventsByPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null)
            httpURLConnection.disconnect();
        }
        return null;
    }

    /**
     * Fetches the selected panel's zones from /panels/{id}/zones/. Catches Throwable, so even
     * Errors raised while connecting or reading are logged and turned into an empty response.
     */
    public synchronized String GetZonesByPanel(){

        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response =  "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/zones/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        }catch (Throwable e) {
            Log.e("GetZonesByPanel", "GetZonesByPanel Exception " + e.getMessage());
          }finally{
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("GetZonesByPanel", "response: " + response);
        return response;
    }
    /**
     * Fetches troubles for an explicitly given panel id using the given key, without consulting
     * the selected panel. rsp[0] is written before the null check, so it is set even when no
     * connection was opened.
     */
    public synchronized String getTroublesByPanel(int[] rsp,String key,int panId){

        HttpURLConnection httpURLConnection = null;
        String response =  "";
        String urlParams = URL + "/panels/"
                + panId + "/troubles/";
        try {
            httpURLConnection = getConnectionGet(urlParams, key);
            rsp[0] = responseCode;
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getTroublesByPanel", "getTroublesByPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getTroublesByPanel", "response: " + response);
        return response;
    }

    /**
     * Fetches troubles for the selected panel. No selected panel gives -1 in rsp[0]; otherwise
     * rsp[0] receives the current responseCode even when no connection opens.
     */
    public synchronized String getTroublesByPanel(int[] rsp){

        PanelModel panel = hasPanelId();
        if(panel == null){
            rsp[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response =  "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/troubles/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            rsp[0] = responseCode;
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getTroublesByPanel", "getTroublesByPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getTroublesByPanel", "response: " + response);
        return response;
    }

    /**
     * Fetches the selected panel's keypads from /panels/{id}/keypads/ and returns the raw body.
     */
    public synchronized String getKeypadsByPanel() {
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/keypads/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "getKeypadsByPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getKeypadsByPanel", "response: " + response);
        return response;
    }

    /**
     * Reads installer maintenance access for the selected panel. The same /maintenance/ path is
     * POSTed to enable access and DELETEd to block it in the next two methods.
     */
    public  synchronized String getInstallerAccess(){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/maintenance/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "getInstallerAccess IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getInstallerAccess", "response: " + response);
        return response;
    }
    /**
     * Enables installer access with a body-less POST to the panel's /maintenance/ path.
     */
    public  synchronized String enableInstallerAccess(){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/maintenance/";
        try {
            httpURLConnection = getConnectionPost(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "getInstallerAccess IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getInstallerAccess", "response: " + response);
        return response;
    }
    /**
     * Blocks installer access with a DELETE on the panel's /maintenance/ path.
     */
    public  synchronized String blockInstallerAccess(){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/maintenance/";
        try {
            httpURLConnection = getConnectionDelete(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "getInstallerAccess IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getInstallerAccess", "response: " + response);
        return response;
    }


    /**
     * Lists the users defined on the selected panel from /panels/{id}/users/.
     */
    public synchronized String getUsersOfPanel() {
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/users/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "getUsers IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getUsers", "response: " + response);
        return response;
    }

    /**
     * Adds a panel user by POSTing data to /panels/{id}/users/ with the key. msgError[0] gets -1
     * when no panel is selected and the status code once a connection opens; it is left alone when
     * none opens or an IOException is thrown.
     */
    public synchronized String addUsersToPanel(JSONObject data, String key,int[] msgError){
        PanelModel panel = hasPanelId();
        if(panel == null) {
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/users/";
        try {
            httpURLConnection = getConnectionPost(urlParams, data, key);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
                msgError[0] = responseCode;
                Log.e("UserAddTest","response code: " + responseCode );
                Log.e("UserAddTest","response: " + response );
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "addUsersOfPanel IOException " + ex.getMessage());
            Log.e("UserAddTest", "addUsersOfPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("addUsersOfPanel", "response: " + response);
        return response;
    }

    /**
     * Updates panel user userId with a PUT of data to /panels/{id}/users/{userId}/. This helper
     * call takes the body first, then the URL, then the key; Java picks the overload by parameter
     * types, so the order decides which helper runs.
     */
    public synchronized String updateUsersToPanel(JSONObject data, String key, int userId, int[] msgError){
        PanelModel panel = hasPanelId();
        if(panel == null) {
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/users/" + userId + "/" ;
        try {
            httpURLConnection = getConnectionPut(data, urlParams, key);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
                msgError[0] = responseCode;
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "updateUsersToPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("updateUsersToPanel", "response: " + response);
        return response;
    }

    /**
     * Deletes panel user userId, sending both the session header and the key. With no logged-in
     * user it returns an empty string before any request, leaving msgError untouched.
     */
    public synchronized String deleteUsersFromPanel(String key, int userId, int[] msgError){
        PanelModel panel = hasPanelId();
        if(panel == null) {
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/users/" + userId + "/" ;
        try {
            if(UserSession.getInstance().getCurrentUser() == null)
                return "";
            httpURLConnection = getConnectionDelete(urlParams, UserSession.getInstance().getCurrentUser().getHeader(), key);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
                msgError[0] = responseCode;
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "deleteUsersFromPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("deleteUsersFromPanel", "response: " + response);
        return response;
    }

    /**
     * Fetches the selected panel's outputs from /panels/{id}/outputs/.
     */
    public synchronized String GetOutputsByPanel() {
        PanelModel panel = hasPanelId();
        if(panel == null)
            return "";

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/"
                + panel.getId() + "/outputs/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            }else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("Exception", "GetOutputsByPanel IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("GetOutputsByPanel", "response: " + response);
        return response;
    }

    /**
     * Fetches measurements for one device interface over a duration, with offset selecting the
     * window. Example: deviceId "5", interfaceId "2", duration "day", offset 0 requests
     * /panels/{id}/dect/measurements/zone/5/interface/2/?duration=day&offset=0. The values are
     * concatenated as given, without URL encoding.
     */
    public synchronized String getMeasurementByType(int[] msgError ,String deviceId,String interfaceId, String duration,int offset){
        PanelModel panel = hasPanelId();
        if(panel == null){
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/dect/measurements/zone/" + deviceId
                + "/interface/" + interfaceId + "/?duration=" + duration + "&offset=" + offset;
        try {
            httpURLConnection = getConnectionGet(urlParams);
            // Set before the null check, so it is written even when no connection was opened.
            msgError[0] = responseCode;
            if (httpURLConnection != null)
                response = getBuffer(responseCode, httpURLConnection);
            else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getMeasurementLatest", "getMeasurementLatest IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getMeasurementLatest", "response: " + response);
        return response;
    }

    /**
     * Fetches the newest measurement for every zone of the selected panel. Catches any Exception,
     * so any failure leaves an empty response.
     */
    public synchronized String getMeasurementLatest(int[] msgError){
        PanelModel panel = hasPanelId();
        if(panel == null){
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/dect/measurements/latest/by_zone/";
        try {
            httpURLConnection = getConnectionGet(urlParams);
            msgError[0] = responseCode;
            if (httpURLConnection != null)
                response = getBuffer(responseCode, httpURLConnection);
            else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (Exception ex) {
            Log.e("getMeasurementLatest", "getMeasurementLatest Exception " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getMeasurementLatest", "response: " + response);
        return response;
    }

    /**
     * Lists the notification entries configured for the selected panel.
     */
    public synchronized String getNotification(int[] msgError){
        PanelModel panel = hasPanelId();
        if(panel == null){
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/notifications/";
        Log.d("getNotification","urlParams: " + urlParams);
        try {
            httpURLConnection = getConnectionGet(urlParams);
            msgError[0] = responseCode;
            if (httpURLConnection != null)
                response = getBuffer(responseCode, httpURLConnection);
            else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getNotification", "getMeasurementLatest IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("getNotification", "response: " + response);
        return response;
    }

    /**
     * Deletes notification emailId, sending both the id and the key in a JSON body on the DELETE
     * request. msgError[0] receives the current responseCode before the null check.
     */
    public synchronized String deleteNotification(int[] msgError,int emailId,String key){
        PanelModel panel = hasPanelId();
        if(panel == null){
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/notifications/" + emailId + "/";
        JSONObject data = new JSONObject();
        try {
            data.put("id",emailId);
            data.put("key",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            httpURLConnection = getConnectionDelete(urlParams, data);

            msgError[0] = responseCode;
            if (httpURLConnection != null)
                response = getBuffer(responseCode, httpURLConnection);
            else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("deleteNotification", "getMeasurementLatest IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("deleteNotification", "response: " + response);
        return response;
    }

    /**
     * Adds a notification entry by POSTing only the key to the panel's /notifications/ path.
     */
    public synchronized String addNotification(int[] msgError,String key){
        PanelModel panel = hasPanelId();
        if(panel == null){
            msgError[0] = -1;
            return "";
        }

        HttpURLConnection httpURLConnection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/notifications/";
        JSONObject data = new JSONObject();
        try {
            data.put("key",key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            httpURLConnection = getConnectionPost(urlParams, data);

            msgError[0] = responseCode;
            if (httpURLConnection != null)
                response = getBuffer(responseCode, httpURLConnection);
            else {
                if (httpURLConnection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("deleteNotification", "getMeasurementLatest IOException " + ex.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("deleteNotification", "response: " + response);
        return response;
    }

    /**
     * Fetches the logged-in account's details from /auth/user/; rsp[0] receives the current
     * responseCode before the null check.
     */
    public synchronized String getCurrentUser(int[] rsp){
        HttpURLConnection connection = null;
        String response = "";
        String urlParams = URL + "/auth/user/";
        try {
            connection = getConnectionGet(urlParams);
            rsp[0] = responseCode;
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getCurrentUser", "IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("getCurrentUser", "response: " + response);
        return response;
    }
    /**
     * Removes panel-user link panelUserId from the selected panel. Unlike the other methods here,
     * rsp is checked for null and zero length before the status is written after the request.
     */
    public synchronized String deletePanelUsers(int[] rsp, int panelUserId){
        PanelModel panel = hasPanelId();
        if(panel == null){
            rsp[0] = -1;
            return "";
        }

        HttpURLConnection connection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/panel_users/"+panelUserId+"/";
        try {
            connection = getConnectionDelete(urlParams,UserSession.getInstance().getCurrentUser().getHeader());
            if (rsp != null && rsp.length > 0) {
                rsp[0] = responseCode;
            }
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("deletePanelUsers", "IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("deletePanelUsers", "response: " + response);
        return response;
    }

    /**
     * Lists the app accounts linked to the selected panel from /panels/{id}/panel_users/.
     */
    public synchronized String getPanelUsers(int[] rsp){
        PanelModel panel = hasPanelId();
        if(panel == null){
            rsp[0] = -1;
            return "";
        }

        HttpURLConnection connection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/panel_users/";
        try {
            connection = getConnectionGet(urlParams);
            rsp[0] = responseCode;
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getPanelUsers", "IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("getPanelUsers", "response: " + response);
        return response;
    }

    /**
     * Fetches the selected panel's report channels.
     */
    public synchronized String getReportChannels(int[] rsp){
        PanelModel panel = hasPanelId();
        if(panel == null){
            rsp[0] = -1;
            return "";
        }

        HttpURLConnection connection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/report_channels/";
        try {
            connection = getConnectionGet(urlParams);
            rsp[0] = responseCode;
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getReportChannels", "IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("getReportChannels", "response: " + response);
        return response;
    }

    /**
     * Fetches the panel's emergency phone settings from /panels/{id}/communications/dect/.
     */
    public synchronized String getEmergencyPhones(int[] rsp){
        PanelModel panel = hasPanelId();
        if(panel == null){
            rsp[0] = -1;
            return "";
        }

        HttpURLConnection connection = null;
        String response = "";
        String urlParams = URL + "/panels/" + panel.getId() + "/communications/dect/";
        try {
            connection = getConnectionGet(urlParams);
            rsp[0] = responseCode;
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getEmergencyPhones", "IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("getEmergencyPhones", "response: " + response);
        return response;
    }

    /**
     * Reads the current user's link to the panel, which holds the notification filter settings. A
     * missing panel returns an empty string without writing rsp, unlike most methods here.
     */
    public synchronized String getNotificationsFilter(int[] rsp){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return  "";

        HttpURLConnection connection = null;
        String response = "";
        String urlParams = URL + "/panel_users/" + panel.getUserPanelId() + "/";
        try {
            connection = getConnectionGet(urlParams);
            rsp[0] = responseCode;
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return "";
                }
            }
        } catch (IOException ex) {
            Log.e("getNotificationsFilter", "IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("getNotificationsFilter", "response: " + response);
        return response;
    }

    /**
     * Sends the current user's notification preferences with a PATCH to
     * /panel_users/{userPanelId}/. A missing panel returns with rsp untouched; a missing current
     * UserPanel sets rsp[0] to -1.
     */
    public synchronized void updateNotificationsFilter(int[] rsp){
        PanelModel panel = hasPanelId();
        if(panel == null)
            return;

        UserPanel userPanel = panel.getCurrentUserPanel();
        if(userPanel == null){
            rsp[0] = -1;
            return;
        }

        HttpURLConnection connection = null;
        String response = "";
        String urlParams = URL + "/panel_users/" + panel.getUserPanelId() + "/";

        JSONObject jsonObject = new JSONObject();
        JSONObject notifications_f = new JSONObject();
        try {
            jsonObject.put("receive_pictures", userPanel.isReceivePicture);
            jsonObject.put("notification_language", userPanel.getShortNameLanguage());
            List<UserPanel.NotificationsFilter.Notification> notificationList = userPanel.notifications.notificationList;
            // Each entry becomes one key-value pair of notifications_filter. Re-putting the same
            // object each pass leaves one entry holding all pairs; an empty list sends no
            // notifications_filter field at all.
            for(int i=0; i < notificationList.size(); i++) {
                notifications_f.put(notificationList.get(i).key,notificationList.get(i).value);
                jsonObject.put("notifications_filter",notifications_f);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            connection = getConnectionPatch(urlParams,jsonObject);
            // Written before the null check, so rsp[0] is set even when no connection was opened;
            // the response body is only logged.
            rsp[0] = responseCode;
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                if (connection == null) {
                    return;
                }
            }
        } catch (IOException ex) {
            Log.e("updateNotifications", "IOException " + ex.getMessage());
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        Log.d("updateNotifications", "response: " + response);
        return;
    }

    /**
     * Reports whether an asynchronous call succeeded, with the server's message, if any, and the
     * exception Ion supplied.
     */
    public interface OnCompleteMessageCallback {
        void onComplete(boolean success, String errorMessage ,Exception e);
    }

    /**
     * Changes the logged-in user's password asynchronously through Ion, posting the old password
     * and the new one twice. The callback gets success only for a 2xx reply with no exception,
     * plus the server's detail text or the joined new_password2 errors. Unlike the other methods
     * this one is not synchronized and does not block.
     */
    public void changePassword(String currentPassword, String newPassword, final OnCompleteMessageCallback callback) {
        if (UserSession.getInstance() != null && UserSession.getInstance().getCurrentUser() != null) {
            JsonObject json = new JsonObject();
            json.addProperty("old_password", currentPassword);
            json.addProperty("new_password1", newPassword);
            json.addProperty("new_password2", newPassword);
            Ion.with(GatewayMobile.getInstance())
                    .load("POST", URL + "/auth/password/change/")
                    .addHeader("Authorization", UserSession.getInstance().getCurrentUser().getHeader())
                    .setJsonObjectBody(json)
                    .asJsonObject()
                    .withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
                @Override
                public void onCompleted(Exception e, Response<JsonObject> result) {
                    // No result means the request itself failed, so the exception's message is
                    // passed on.
                    if(result == null){
                        if(callback != null)
                            callback.onComplete(false, e.getMessage(),e);
                        return;
                    }
                    // Example: a 400 reply gives false even when the body parses; only codes 200
                    // to 299 with no exception count as success.
                    boolean success = e == null && result.getHeaders().code() >= 200 && result.getHeaders().code() < 300;
                    JsonObject resultJson = result.getResult();
                    String message = null;
                    // A detail field takes precedence over field-level validation errors.
                    if (resultJson != null && resultJson.has("detail")) {
                        message = resultJson.get("detail").getAsString();
                    }
                    if(message == null && resultJson != null) {
                        // Gson returns null when the key is absent, so a reply without
                        // new_password2 leaves message null.
                        JsonArray errors = resultJson.getAsJsonArray("new_password2");
                        if(errors != null) {
                            List<String> errorsList = new ArrayList<>();
                            for(JsonElement errorElem : errors){
                                errorsList.add(errorElem.getAsString());
                            }
                            // Example: two validation messages become one string with the messages
                            // separated by a newline.
                            message = TextUtils.join("\n",errorsList);
                        }
                    }
                    if(callback != null)
                        callback.onComplete(success,message,e);
                }
            });
        } else {
            // Without a session the callback fails at once with the localized no-session text and
            // no exception, and no request is made.
            if (callback != null)
                callback.onComplete(false, GatewayMobile.getInstance().getString(R.string.no_active_session),null);
        }
    }
}
