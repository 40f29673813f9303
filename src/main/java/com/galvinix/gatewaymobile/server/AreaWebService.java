/*
 * Singleton HTTP client for panel operations, built on helpers inherited from WebParentService.
 * Each request method builds a URL from the inherited URL, makes a JSON body, opens a connection
 * through a parent helper, turns it into the returned string with getBuffer and disconnects in
 * finally. Methods tied to the selected panel first call hasPanelId; when it returns null they
 * return "" and put -1 in the caller's one-element int array, and otherwise they report a status
 * through that array. The OldAndroid variants send the same PATCH bodies through Apache HttpPatch
 * instead of HttpURLConnection. Every request method is synchronized, so calls through the shared
 * instance run one at a time.
 */
package com.galvinix.gatewaymobile.server;

import android.util.Log;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaWebService extends WebParentService {
    /**
     * Created lazily and handed out by getInstance.
     */
    private static AreaWebService instance;

    /**
     * Private, so instances come only from getInstance.
     */
    private AreaWebService() {
    }

    /**
     * Creates the object on the first call and returns that same object afterwards, so callers
     * share one lock for the synchronized methods.
     */
    public static AreaWebService getInstance() {
        if (instance == null)
            instance = new AreaWebService();

        return instance;
    }

    /**
     * GETs the given panel's new events using the given header. Returns "" when no connection
     * opens or when an IOException leaves response unchanged, and returns null only if getBuffer
     * itself returned null.
     */
    public synchronized String getAllEvents(String header, String panelId) {
        // The path ends in events/new with no trailing slash, unlike the /panels/ URLs built in
        // the other methods.
        String urlString = URL + "/panels/" + panelId + "/" + "events/new";
        String response = "";
        HttpURLConnection conn = null;
        try {
            conn = getConnectionGet(urlString, header);
            if (conn != null) {
                response = getBuffer(responseCode, conn);
            } else {
                return "";
            }
        } catch (IOException e) {
            Log.e("httpException", "getTroubles IOException " + e.getMessage());
        } finally {
            // Disconnecting in finally releases the connection whether reading succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (response != null) {
            Log.d("getTroubles", "response.toString() : " + response);
            return response;
        }
        return null;

    }

    /*==============================================================================================
                                        Reset Troubles
    ==============================================================================================*/
    public synchronized String resetTroubles(String header, String userCode) {
        // PUTs to the personal access troubles endpoint with the user code in the JSON body and
        // the given header. This differs from resetTroubles(int[]), which DELETEs the panel's
        // troubles path using the current user's header.
        String urlString = URL + "/api/personal/access/troubles";
        Log.e("req", urlString);
        String response ="";
        HttpURLConnection urlConnection = null;

        try {
            JSONObject jsObj1 = new JSONObject();
            // When userCode is null the key is left out, and an empty object {} is sent as the
            // body.
            if (userCode != null) {
                try {
                    jsObj1.put("userCode", userCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // This getConnectionPut overload takes the header before the body, whereas SendPanic
            // passes the body first.
            urlConnection = getConnectionPut(urlString, header, jsObj1);
            if (urlConnection != null) {
                response = getBuffer(responseCode, urlConnection);
            } else {
                return "";
            }

        } catch (Exception e) {
            // Any exception, including one from getBuffer, leaves response as "", and that empty
            // string is what gets returned.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return response;
    }

    /*==============================================================================================
                                                Set Zone Bypass Old Android
    ==============================================================================================*/
    @Deprecated
    public synchronized String setZoneOldAndroid(boolean bypass, String id, int[] respCode) {
        // Sets or clears the bypass of zone id on the selected panel through Apache HttpPatch.
        // respCode[0] gets -1 when no panel is selected and gets the HTTP status when a response
        // arrives. It is left unchanged when getConnectionPatchOldAndroid returns null.
        PanelModel panel = hasPanelId();
        HttpEntity resEntity;
        String urlParams;
        HttpResponse response;
        if (panel == null) {
            respCode[0] = -1;
            return "";
        }

        // Example: panel 12 and id "3" give URL + "/panels/12/zones/3/".
        urlParams = URL + "/panels/" + panel.getId() + "/zones/" + id + "/";

        JSONObject jsObj = new JSONObject();
        try {
            // The body is {"bypass": true} or {"bypass": false}.
            jsObj.put("bypass", bypass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPatch httpPatch = new HttpPatch(urlParams);

        response = getConnectionPatchOldAndroid(httpPatch, jsObj);
        if (response != null) {
            respCode[0] = response.getStatusLine().getStatusCode();
            resEntity = response.getEntity();
        } else {
            resEntity = null;
        }

        String resp = "";
        // With no entity the method returns "", which is the same result as a failed read of the
        // body.
        if (resEntity != null) {
            try {
                resp = EntityUtils.toString(resEntity);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return resp;
    }

    /*==============================================================================================
                                                Set Zone Bypass
    ==============================================================================================*/
    public synchronized String setZone(boolean bypass, String id, int respCode[]) {
        // HttpURLConnection counterpart of setZoneOldAndroid, with the same URL and PATCH body. It
        // returns "" with respCode[0] = -1 when no panel is selected, and the string "-1" with
        // respCode untouched when no connection opens. Otherwise it returns the body, with
        // respCode[0] set from the inherited responseCode.
        PanelModel panel = hasPanelId();
        String urlParams;
        HttpURLConnection urlConnection = null;
        String response ="";
        if (panel == null) {
            respCode[0] = -1;
            return "";
        }


        urlParams = URL + "/panels/" + panel.getId() + "/zones/" + id + "/";

        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("bypass", bypass);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            urlConnection = getConnectionPatch(urlParams, jsObj);
            if (urlConnection != null) {
                response = getBuffer(responseCode, urlConnection);
            } else {
                // Callers have to test for the text "-1" here, which is a different result from
                // the "" returned for a missing panel.
                return "-1";
            }
        } catch (Exception e) {
            Log.d("setZone", "Exception" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // This runs after finally, so it also runs when the request threw; in that case the body
        // is "" and respCode carries whatever responseCode holds.
        respCode[0] = responseCode;
        Log.d("setZone", response);
        return response;
    }

    /*==============================================================================================
                                                Get All Configuration
    ==============================================================================================*/
    public synchronized String GetAllConfiguration(String header, String panelid) {

        // GETs the personal access configuration with the given header; the URL is fixed and
        // contains no panel id.
        String urlString = URL + "/api/personal/access/config";
        String response = "";
        HttpURLConnection conn = null;
        try {
            conn = getConnectionGet(urlString, header);
            if (conn != null) {
                response = getBuffer(responseCode, conn);
            } else {
                return "";
            }
        } catch (IOException e) {
            // The IOException is only logged, so the method then returns "" as if the body had
            // been empty.
            Log.e("httpException", "GetAllConfiguration IOException " + e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        Log.d("GetAllConfiguration", "response.toString() : " + response);
        return response;
    }

    /*==============================================================================================
                                                Set Update State
    ==============================================================================================*/
    public synchronized String updateAreaStateOldAndroid(AreaModel areamodel, boolean isForce, int[] respCode, String userCode) {

        // Apache HttpPatch version of updateAreaState: sends the area's requested state and the
        // force flag to that area's URL on the selected panel.
        PanelModel panel = hasPanelId();
        HttpEntity he;
        String response;
        String urlParams;
        HttpResponse res;
        if (panel == null) {
            respCode[0] = -1;
            return "";
        }

        urlParams = URL + "/panels/" + panel.getId() + "/areas/" + areamodel.getId() + "/";

        JSONObject jsObj = new JSONObject();
        try {
            // state is the area model's pending transition, so a disarm request sends {"state":
            // "disarm", "force": false} when isForce is false.
            jsObj.put("state", areamodel.getTryProcessType());
            jsObj.put("force", isForce);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPatch httpPatch = new HttpPatch(urlParams);
        // As in updateAreaState, only a disarm sends the user code.
        if ("disarm".equals(areamodel.getTryProcessType()))
            httpPatch.setHeader("X-Crow-CP-user", userCode);

        res = getConnectionPatchOldAndroid(httpPatch, jsObj);
        if (res != null) {
            // The status line is checked for null before its code is read, so respCode keeps its
            // earlier value when there is no status line.
            if (res.getStatusLine() != null)
                respCode[0] = res.getStatusLine().getStatusCode();
            he = res.getEntity();
        } else {
            he = null;
        }

        response = "";
        // Every read failure is printed and leaves response as "", so an unreadable body and an
        // empty body look the same to the caller.
        if (he != null) {
            try {
                response = EntityUtils.toString(he);
            } catch (IOException e1) {
                e1.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /**
     * HttpURLConnection version of updateAreaStateOldAndroid. A disarm goes through the
     * four-argument getConnectionPatch, which also takes the user code and area id, and every
     * other state goes through the two-argument one. It returns "" with respCode[0] = -1 for no
     * panel and null with respCode untouched when no connection opens. Otherwise it returns the
     * body, with respCode[0] taken from responseCode.
     */
    public synchronized String updateAreaState(AreaModel areamodel, boolean isForce, int[] respCode, String userCode) {
        PanelModel panel = hasPanelId();
        String response;
        String urlParams;
        HttpURLConnection urlConnection = null;
        if (panel == null) {
            respCode[0] = -1;
            return "";
        }


        // Example: panel 12 and area 2 give URL + "/panels/12/areas/2/".
        urlParams = URL + "/panels/" + panel.getId() + "/areas/" + areamodel.getId() + "/";


        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("state", areamodel.getTryProcessType());
            jsObj.put("force", isForce);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response = "";
        try {
            // equals is called on getTryProcessType's result, so a null state throws inside this
            // try. The exception is caught, response stays "", and respCode[0] is still set from
            // responseCode.
            if (areamodel.getTryProcessType().equals("disarm")) {
                urlConnection = getConnectionPatch(urlParams, jsObj, userCode, areamodel.getId());

            } else {
                urlConnection = getConnectionPatch(urlParams, jsObj);

            }
            if (urlConnection != null) {
                response = getBuffer(responseCode, urlConnection);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        respCode[0] = responseCode;
        return response;
    }

    /*==============================================================================================
                                               Set Update Output old Android
    ==============================================================================================*/

    public synchronized String updateOutputOldAndroid(boolean val, String id, int[] arrError) {
        // Turns output id of the selected panel on or off through Apache HttpPatch, with body
        // {"state": val}. arrError[0] holds -1 when no panel is selected and the HTTP status
        // otherwise. It is left unchanged when no response comes back.
        PanelModel panel = hasPanelId();
        HttpEntity he;
        String response;
        String urlParams;
        HttpResponse res;
        if (panel == null) {
            arrError[0] = -1;
            return "";
        }
        urlParams = URL + "/panels/" + panel.getId() + "/outputs/" + id + "/";

        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("state", val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpPatch httpPatch = new HttpPatch(urlParams);

        res = getConnectionPatchOldAndroid(httpPatch, jsObj);
        if (res != null) {
            arrError[0] = res.getStatusLine().getStatusCode();

            he = res.getEntity();
        } else {
            he = null;
        }

        response = "";
        if (he != null) {
            try {
                // Any failure while reading the entity is printed, and the method then returns "".
                response = EntityUtils.toString(he);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return response;
    }

    /*==============================================================================================
                                               Set Update Output
    ==============================================================================================*/
    public synchronized String updateOutput(boolean val, String id, int[] arrError) {

        // HttpURLConnection version of updateOutputOldAndroid, with the same results as setZone.
        // It returns "" with arrError[0] = -1 for no panel and "-1" when no connection opens.
        // Otherwise it returns the body, with arrError[0] taken from responseCode.
        PanelModel panel = hasPanelId();
        String response;
        String urlParams;
        HttpURLConnection urlConnection = null;
        if (panel == null) {
            arrError[0] = -1;
            return "";
        }

        // Example: panel 12 and id "5" give URL + "/panels/12/outputs/5/".
        urlParams = URL + "/panels/" + panel.getId() + "/outputs/" + id + "/";

        JSONObject jsObj = new JSONObject();
        try {
            jsObj.put("state", val);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        response = "";
        try {
            urlConnection = getConnectionPatch(urlParams, jsObj);
            if (urlConnection != null) {
                response = getBuffer(responseCode, urlConnection);
            } else {
                return "-1";
            }
        } catch (Exception e) {
            Log.d("updateOutput", "Exception" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // This runs after finally, so a request that threw still reports responseCode, together
        // with an empty body.
        arrError[0] = responseCode;
        Log.d("updateOutput", response);
        return response;
    }

    /*=============================================================================================
                                       Reset Troubles
    ==============================================================================================*/
    public synchronized String resetTroubles(int[] respCode) {

        // Deletes the troubles of the selected panel. Returns "" with respCode[0] = -1 when there
        // is no panel or any exception is thrown, and null with respCode untouched when no
        // connection opens. Otherwise it returns the body, with respCode[0] from responseCode.
        PanelModel panel = hasPanelId();

        if (panel == null) {
            respCode[0] = -1;
            return "";
        }

        String response = "";
        // Uses the header of the signed-in user. If there is no current user, the resulting
        // exception is caught below, respCode[0] becomes -1 and "" is returned.
        String urlParams = URL + "/panels/" + panel.getId() + "/troubles/";
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = getConnectionDelete(urlParams, UserSession.getInstance().getCurrentUser().getHeader());

            if (urlConnection != null) {
                response = getBuffer(responseCode, urlConnection);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            respCode[0] = -1;
            return "";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        respCode[0] = responseCode;
        return response;
    }

    /*==============================================================================================
                                       Send Panic
    ==============================================================================================*/
    public synchronized String SendPanic(String userCode, int[] arrError, double lati, double longi) {
        // Sends a panic for the selected panel with the given location, authenticated by the
        // current user's header.
        String urlParams;

        PanelModel panel = hasPanelId();

        if (panel == null) {
            arrError[0] = -1;
            return "";
        }

        urlParams = URL + "/panels/" + panel.getId() + "/panic/";

        // The body nests the coordinates under point, for example {"point": {"latitude": 32.1,
        // "longitude": 34.8}}.
        JSONObject jsObj = new JSONObject();
        JSONObject jsObjLatLng = new JSONObject();
        try {
            jsObjLatLng.put("latitude", lati);
            jsObjLatLng.put("longitude", longi);
            jsObj.put("point", jsObjLatLng);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = "";
        Log.d("SendPanic", "urlParams: " + urlParams);
        HttpURLConnection urlConnection = null;
        try {
            // Only IOException is caught below, so any other exception raised while getting the
            // current user's header or connecting reaches the caller, unlike in
            // resetTroubles(int[]).
            urlConnection = getConnectionPut(urlParams, jsObj, UserSession.getInstance().getCurrentUser().getHeader());
            // arrError[0] is copied from responseCode right after the connection call and before
            // the null check, so it is set even when "" is returned for a missing connection.
            arrError[0] = responseCode;
            if (urlConnection != null) {
                response = getBuffer(responseCode, urlConnection);
            } else {
                return "";
            }
        } catch (IOException e) {
            Log.e("SendPanic", "SendPanic IOException " + e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        Log.d("SendPanic", "response: " + response);
        return response;
    }

    /*==============================================================================================
                                           Send Panic for a given panel
    ==============================================================================================*/
    public synchronized String SendPanic(String userCode, int[] arrError, String auth, int panelId, double lati, double longi) {
        // Variant that takes the panel id and authorization header directly instead of using the
        // selected panel and current user, so it has no -1 result for a missing panel. Example:
        // panelId 7 gives URL + "/panels/7/panic/".
        String urlParams = URL + "/panels/" + panelId + "/panic/";

        JSONObject jsObj = new JSONObject();
        JSONObject jsObjLatLng = new JSONObject();
        try {
            jsObjLatLng.put("latitude", lati);
            jsObjLatLng.put("longitude", longi);
            jsObj.put("point", jsObjLatLng);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String response = "";
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = getConnectionPut(urlParams, jsObj, auth);

            // As in the other SendPanic, the status is copied before the null check and before
            // getBuffer runs.
            arrError[0] = responseCode;
            if (httpURLConnection != null) {
                response = getBuffer(responseCode, httpURLConnection);
            } else {
                return "";
            }
        } catch (IOException e) {
            Log.e("SendPanic", "SendPanic IOException " + e.getMessage());
        } finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        Log.d("SendPanic", "response: " + response);
        return response;
    }

}
