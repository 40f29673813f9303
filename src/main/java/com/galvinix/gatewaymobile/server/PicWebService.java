package com.galvinix.gatewaymobile.server;

import android.util.Log;

import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONObject;

/**
 * Single shared client for the panel picture endpoints. Every request method is synchronized on
 * this one instance, so the inherited responseCode read right after a connection call belongs to
 * that call and not to another request from this class.
 */
public class PicWebService extends WebParentService {

    private static PicWebService instance = null;

    private PicWebService() {
        super();
    }

    /**
     * Creates the single instance on first use.
     */
    public static PicWebService getInstance() {
        if (instance == null) {
            instance = new PicWebService();
        }
        return instance;
    }

    /**
     * rspParams needs at least one slot. Slot 0 gets the response code only when a connection was
     * obtained. Returns "" when no panel is selected, on IOException, or when the body is empty.
     */
    public synchronized String takePicture(ZoneModel zoneDB, int[] rspParams) {

        if (UserSession.getInstance().getCurrentPanel() == null) {
            return "";
        }
        String url = URL + "/panels/" + UserSession.getInstance().getCurrentPanel().getId() + "/zones/" + zoneDB.getId() + "/pictures/";
        HttpURLConnection connection = null;
        String response = "";
        // The POST carries an empty JSON object as its body.
        JSONObject rp = new JSONObject();
        try {
            connection = getConnectionPost(url, rp, 50000);
            if (connection != null) {
                rspParams[0] = responseCode;
                response = getBuffer(responseCode, connection);
            }
        } catch (IOException e) {
            Log.e("httpException", "takePicture IOException " + e.getMessage());
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (response.equals("")) return "";

        Log.d("takePicture", "response: " + response);
        return response;
    }

    /**
     * selectedPage goes into the page query parameter as given. Returns "" when no panel is
     * selected, on IOException, or when the body is null or empty.
     */
    public synchronized String getPicturesByZone(ZoneModel zoneDB, int selectedPage) {

        if (UserSession.getInstance().getCurrentPanel() == null) {
            return "";
        }
        String response = "";
        String url = URL + "/panels/" + UserSession.getInstance().getCurrentPanel().getId() + "/zones/" + zoneDB.getId() + "/pictures/?page=" + selectedPage;

        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(url, UserSession.getInstance().getCurrentUser().getHeader());
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            }
        } catch (IOException e) {
            Log.e("httpException", "getAllPictures IOException " + e.getMessage());
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (response == null || response.equals("")) return "";

        Log.d("getAllPictures", "response: " + response);
        return response;
    }

    /**
     * Same contract as getPicturesByZone, but lists the pictures of the whole current panel.
     */
    public synchronized String getAllPictures(int selectedPage) {
        if (UserSession.getInstance().getCurrentPanel() == null) {
            return "";
        }
        String response = "";
        String url = URL + "/panels/" + UserSession.getInstance().getCurrentPanel().getId() + "/pictures/?page=" + selectedPage;

        HttpURLConnection connection = null;
        try {
            connection = getConnectionGet(url, UserSession.getInstance().getCurrentUser().getHeader());
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            }
        } catch (IOException e) {
            Log.e("httpException", "getAllPictures IOException " + e.getMessage());
            return "";
        } finally {
            if (connection != null) connection.disconnect();
        }
        if (response == null || response.equals("")) return "";

        Log.d("getAllPictures", "response: " + response);
        return response;
    }


    /**
     * Any exception is only printed, and the method then returns whatever was read before it, or
     * "" if nothing was. A null connection also returns "".
     */
    public synchronized String takePicture(String header, String idStr) {

        if (UserSession.getInstance().getCurrentPanel() == null) {
            return "";
        }
        String url = URL + "/api/personal/access/zone/" + idStr + "/takePicture";
        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionPut(url, header, 50000);
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }
        Log.d("takePicture", "response" + response);
        return response;
    }

    /**
     * Returns false only when no panel is selected or no connection is obtained. Otherwise it
     * returns true even if reading failed, so callers must judge success by rspParams[0], which
     * then holds the response code.
     */
    public synchronized Boolean deletePicture(String id, int[] rspParams) {

        if (UserSession.getInstance().getCurrentPanel() == null) {
            return false;
        }
        String url = URL + "/panels/" + UserSession.getInstance().getCurrentPanel().getId() + "/pictures/" + id + "/";
        String response = "";
        HttpURLConnection connection = null;
        try {
            connection = getConnectionDelete(url, UserSession.getInstance().getCurrentUser().getHeader());
            if (connection != null) {
                response = getBuffer(responseCode, connection);
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null) connection.disconnect();
        }

        Log.d("deletePicture", "response=" + response);
        rspParams[0] = responseCode;
        return true;
    }


}
