/*
 * Fetches every panel status from WebService using the current user's header and keeps the raw
 * response in allStatus for getStatusByType.
 */
package com.galvinix.gatewaymobile.classes;

import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.server.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAllStatusService {
    private static GetAllStatusService ourInstance = new GetAllStatusService();

    private String allStatus;

    private GetAllStatusService() {

    }

    public static GetAllStatusService getInstance() {
        return ourInstance;
    }


    String getAllStatuses() {
        allStatus = WebService.getInstance().GetAllPanelStatus(UserSession.getInstance().getCurrentUser().getHeader());
        return allStatus;
    }

    public String getAllStatuses(String type) {
        allStatus = WebService.getInstance().GetAllPanelStatus(UserSession.getInstance().getCurrentUser().getHeader());
        return getStatusByType(type);
    }

    /**
     * Parses the latest response as JSON, returns the string under the type key and stores it in
     * preferences under the same key. If parsing or the key lookup fails, it returns null and
     * stores nothing.
     */
    private String getStatusByType(String type) {
        String result = null;
        try {
            result = new JSONObject(allStatus).getString(type);
            GlobalMethods.setStringInPreference(type, result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
