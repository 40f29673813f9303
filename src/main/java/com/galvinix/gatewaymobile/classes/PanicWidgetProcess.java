/*
 * Runs the panic widget's session against the web services: it logs in with the inherited
 * currentUser's account, keeps the bearer header and refresh token on currentUser and in
 * preferences, sends a panic for panelId and checks that panel's alarm state. currentUser's header
 * must be set by startLogin or refreshPanicToken before sendPanic or checkAlarmStatusServer, which
 * both send it. The network methods are synchronized, so on one instance they run one at a time.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.util.Log;

import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.models.TroubleModel;
import com.galvinix.gatewaymobile.server.AreaWebService;
import com.galvinix.gatewaymobile.server.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class PanicWidgetProcess extends UserSession {
    /**
     * Last click type set, also saved under panicClickType.
     */
    private int clickType;
    /**
     * Panel id sent with both the panic and the trouble requests.
     */
    private int panelId;

    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public synchronized boolean startLogin(){
        WebService webService = WebService.getInstance();
        String accessToken = webService.NewLogin(currentUser.getUserAccount(), currentUser.getPassAccount());
        // Header and refresh token are reset before parsing, so a failed login leaves header
        // "Bearer " and an empty refresh token.
        currentUser.setHeader("Bearer ");
        currentUser.setRefreshToken("");
        try {
            JSONObject jobj = new JSONObject(accessToken);
            // Without access_token the method returns false before any preference is written.
            if(jobj.has("access_token")) {
                currentUser.setHeader(currentUser.getHeader() + jobj.getString("access_token"));
                GlobalMethods.setStringInPreference("header_panic", currentUser.getHeader());
            }else{
                return false;
            }
            // A missing refresh_token is allowed; the token then stays empty on currentUser and
            // the stored one is left as it was.
            if(jobj.has("refresh_token")) {
                currentUser.setRefreshToken(jobj.getString("refresh_token"));
                GlobalMethods.setStringInPreference("header_refresh_panic", currentUser.getRefreshToken());
            }
            // The account name goes to plain preferences and the password to EncryptedPrefs, only
            // after a login that returned a token.
            GlobalMethods.setStringInPreference("panicAccountUser",currentUser.getUserAccount());
            EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.set(currentUser.getPassAccount());
            return true;
        } catch (JSONException e) {
            Log.d("NewLogin", "catch2" + e.getMessage());
            e.printStackTrace();
        }
        return false;
    }
    void setCurrentUser(String userAccount,String passAccount){
        currentUser = new UserAccount(userAccount,passAccount);
    }
    public void createCurrentUser(){
        currentUser = new UserAccount();
    }
    void setClickType(int clickType,Context context){
        this.clickType = clickType;
        GlobalMethods.setIntInPreference("panicClickType",this.clickType);
    }
    public synchronized Boolean sendPanic(double lat, double lng){
        AreaWebService server = AreaWebService.getInstance();
        // status[0] is read after the call as the HTTP code; e.g. 201 with body
        // {"panic_alarm":true} returns true, while 500 returns false whatever the body.
        int[] status = new int[2];
        String result = server.SendPanic(userCode,status,currentUser.getHeader(),panelId,lat,lng);
        if(status[0]==200||status[0]==201){
            boolean alarm = false;
            JSONObject jObj = null;
            try {
                jObj = new JSONObject(result);
                // A success reply without panic_alarm, or with a body that fails to parse, yields
                // false.
                if(jObj.has("panic_alarm"))
                    alarm = jObj.getBoolean("panic_alarm");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return alarm;
        }
        return false;
    }
    public synchronized boolean checkAlarmStatusServer(Context context) {
        WebService server = WebService.getInstance();
        // A null reply or non-JSON text gives false; otherwise the result is TroubleModel's
        // panic_alarm.
        String status = server.getTroublesByPanel(new int[2], currentUser.getHeader(), panelId);
        if (status == null) {
            return false;
        }
        Log.d("GetTroublesServer", status);
        boolean result = GlobalMethods.isJSONValid(status);

        if (!result) {
            return false;
        }
        TroubleModel trouble = new TroubleModel(status);
        return trouble.panic_alarm;
    }
    public synchronized boolean refreshPanicToken(){
        WebService server = WebService.getInstance();
        int[] status = new int[2];
        String result = server.RefreshLogin(currentUser.getRefreshToken(),status);
        // Any status of 401 or above fails at once; below that, the body must hold access_token.
        if(status[0]>=401){
            return false;
        }
        JSONObject jobj;
        try {
            jobj = new JSONObject(result);
            if(jobj.has("access_token")) {
                String temp = jobj.getString("access_token");
                String header = "Bearer " + temp;
                GlobalMethods.setStringInPreference("header_panic", header);
                getCurrentUser().setHeader(header);
                // The old refresh token is kept when the reply carries none.
                if (jobj.has("refresh_token")) {
                    GlobalMethods.setStringInPreference("header_refresh_panic", jobj.getString("refresh_token"));
                    getCurrentUser().setRefreshToken(jobj.getString("refresh_token"));
                }
            }else{
                return false;
            }
            return true;

        } catch (JSONException e) {
            Log.d("NewLogin", "catch2" + e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
