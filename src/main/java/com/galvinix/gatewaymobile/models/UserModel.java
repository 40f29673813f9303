/*
 * Holds one panel user's permissions, codes and area list. It fills them from a server status
 * object and sends them back through WebService. convertStatusToUser merges JSON into the fields
 * and routes area list changes through the SyncProcesses singleton, while convertUserToJson builds
 * the body that addUserToPanelServer and updateUserToPanelServer upload. Those two and
 * deleteUserFromPanelServer first check the current panel in UserSession and give up when it is
 * known to be offline, then judge the outcome by the status the call writes into responseCode[0].
 * When an add or update fails and the body carries a "message", it is reported as an app broadcast
 * instead of being thrown.
 */
package com.galvinix.gatewaymobile.models;

import android.content.Intent;
import android.os.Bundle;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.SyncProcesses;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.server.WebService;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserModel {
    private boolean remote;
    private String name;
    private boolean is_access_tag_user;
    private boolean pendant_allow;
    private int id;
    private boolean stay;
    private boolean disarm;
    private boolean can_edit_himself;
    /**
     * The value -1 marks no pendant: convertUserToJson then leaves "pendant_id" out of the upload
     * body.
     */
    private int pendant_id;
    private String user_code;
    private boolean disarm_stay;
    private boolean active;
    private String access_tag_id;
    private boolean can_edit_all_users;
    private boolean arm;
    private String phone_number;
    /**
     * Only setIsToDelete and isToIsDelete set or read this flag; nothing else in this class
     * consults it.
     */
    private boolean toIsDelete = false;
    /**
     * getAreas hands out this same list object, so callers and SyncProcesses share it;
     * convertUserToJson locks on it while copying ids.
     */
    private ArrayList<Integer> areas;

    /**
     * Starts with an empty area list, so getAreas returns null only after setAreas is given null.
     */
    public UserModel() {
        this.areas = new ArrayList<Integer>();
    }

    /**
     * Only the scalar fields come from the arguments; the area list always starts empty and
     * toIsDelete starts false.
     */
    public UserModel(boolean remote, String name, boolean is_access_tag_user, boolean pendant_allow,
                     int id, boolean stay, boolean disarm, boolean can_edit_himself,
                     int pendant_id, String user_code, boolean disarm_stay, boolean active,
                     String access_tag_id, boolean can_edit_all_users, boolean arm, String phone_number) {
        this.remote = remote;
        this.name = name;
        this.is_access_tag_user = is_access_tag_user;
        this.pendant_allow = pendant_allow;
        this.id = id;
        this.stay = stay;
        this.disarm = disarm;
        this.can_edit_himself = can_edit_himself;
        this.pendant_id = pendant_id;
        this.user_code = user_code;
        this.disarm_stay = disarm_stay;
        this.active = active;
        this.access_tag_id = access_tag_id;
        this.can_edit_all_users = can_edit_all_users;
        this.arm = arm;
        this.phone_number = phone_number;

        this.areas = new ArrayList<Integer>();
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAccessTagUser() {
        return is_access_tag_user;
    }

    public void setIsAccessTagUser(boolean is_access_tag_user) {
        this.is_access_tag_user = is_access_tag_user;
    }

    public boolean isPendantAllow() {
        return pendant_allow;
    }

    public void setPendantAllow(boolean pendant_allow) {
        this.pendant_allow = pendant_allow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isStay() {
        return stay;
    }

    public void setStay(boolean stay) {
        this.stay = stay;
    }

    public boolean isDisarm() {
        return disarm;
    }

    public void setDisarm(boolean disarm) {
        this.disarm = disarm;
    }

    public boolean canEditHimself() {
        return can_edit_himself;
    }

    public void setCanEditHimself(boolean can_edit_himself) {
        this.can_edit_himself = can_edit_himself;
    }

    public int getPendantId() {
        return pendant_id;
    }

    public void setPendantId(int pendant_id) {
        this.pendant_id = pendant_id;
    }

    public String getUserCode() {
        return user_code;
    }

    public void setUserCode(String user_code) {
        this.user_code = user_code;
    }

    public boolean isDisarmStay() {
        return disarm_stay;
    }

    public void setDisarmStay(boolean disarm_stay) {
        this.disarm_stay = disarm_stay;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getAccessTagId() {
        return access_tag_id;
    }

    public void setAccessTagId(String access_tag_id) {
        this.access_tag_id = access_tag_id;
    }

    public boolean canEditAllUsers() {
        return can_edit_all_users;
    }

    public void setCanEditAllUsers(boolean can_edit_all_users) {
        this.can_edit_all_users = can_edit_all_users;
    }

    public boolean isArm() {
        return arm;
    }

    public void setArm(boolean arm) {
        this.arm = arm;
    }

    public void setIsToDelete(boolean flag) {
        this.toIsDelete = flag;
    }

    public boolean isToIsDelete() {
        return this.toIsDelete;
    }

    public String getPhoneNumber() {
        return this.phone_number;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phone_number = phoneNumber;
    }

    public ArrayList<Integer> getAreas() {
        return this.areas;
    }

    /**
     * Replaces the list reference outright; if it is null or empty, convertUserToJson leaves
     * "areas" out of the upload body.
     */
    public void setAreas(ArrayList<Integer> m_areas) {
        this.areas = m_areas;
    }

    /**
     * Passes the whole current list to SyncProcesses for removal; any exception, including a
     * concurrent modification, is only printed, so the list stays as SyncProcesses left it.
     */
    private void removeAreas() {
        try {
            SyncProcesses.getInstance().syncRemoveAreas(areas);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends flagId through SyncProcesses instead of touching the list directly; a failure is
     * printed and that id is then missing from the list.
     */
    private void addArea(int flagId) {
        try {
            SyncProcesses.getInstance().syncAddAreaToList(areas,flagId);
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        } catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Merges a status object key by key: absent keys keep their current values, so a partial
     * status changes only what it names. A value of the wrong type throws JSONException, which
     * stops the merge at that point; for {"id":5,"arm":1} id becomes 5, getBoolean rejects the
     * number, and arm and areas stay as they were.
     */
    void convertStatusToUser (JSONObject objStatus) {
        try {
            if(objStatus.has("remote"))
                remote = objStatus.getBoolean("remote");
            if(objStatus.has("name"))
                name = objStatus.getString("name");
            if(objStatus.has("is_access_tag_user"))
                is_access_tag_user =  objStatus.getBoolean("is_access_tag_user");
            if(objStatus.has("pendant_allow"))
                pendant_allow = objStatus.getBoolean("pendant_allow");
            if(objStatus.has("id"))
                id = objStatus.getInt("id");
            if(objStatus.has("disarm"))
                disarm = objStatus.getBoolean("disarm");
            if(objStatus.has("stay"))
                stay = objStatus.getBoolean("stay");
            if(objStatus.has("can_edit_himself"))
                can_edit_himself = objStatus.getBoolean("can_edit_himself");
            if(objStatus.has("pendant_id"))
                pendant_id = objStatus.getInt("pendant_id");
            if(objStatus.has("user_code"))
                user_code = objStatus.getString("user_code");
            if(objStatus.has("phone_number"))
                phone_number = objStatus.getString("phone_number");
            if(objStatus.has("disarm_stay"))
                disarm_stay = objStatus.getBoolean("disarm_stay");
            if(objStatus.has("active"))
                active = objStatus.getBoolean("active");
            if(objStatus.has("access_tag_id"))
                access_tag_id = objStatus.getString("access_tag_id");
            if(objStatus.has("can_edit_all_users"))
                can_edit_all_users = objStatus.getBoolean("can_edit_all_users");
            if(objStatus.has("arm"))
                arm = objStatus.getBoolean("arm");
            if(objStatus.has("areas"))
            {
                // If "areas" is not an array, this throws before removeAreas runs, so the old list
                // is left as it was; an empty array still triggers removeAreas and adds nothing.
                JSONArray areasArray = objStatus.getJSONArray("areas");
                // Removal of the old entries is requested before any new id is added; a
                // non-integer element makes getInt throw partway, so only the ids before it are
                // added.
                removeAreas();
                for (int i = 0; i < areasArray.length(); i++) {
                    Integer areaID = areasArray.getInt(i);
                    if(areaID != null)
                        addArea(areaID);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks WebService to delete this user's id from the given panel. Success means status 200, 201
     * or 204. With no current panel the request is still sent; a current panel with online mode
     * off returns false before any request. Like add and update, it is synchronized on this
     * instance, so these requests for one user run one at a time.
     */
    public synchronized Boolean deleteUserFromPanelServer(String panelCode) {

        PanelModel curPanel = UserSession.getInstance().getCurrentPanel();
        if (curPanel != null) {
            if(!UserSession.getInstance().getCurrentPanel().isOnlineMode())
                return false;
        }
        WebService srv = WebService.getInstance();
        // Only index 0 is read here; it carries the HTTP status written by the WebService call.
        int[] responseCode = new int[2];
        srv.deleteUsersFromPanel(panelCode,id,responseCode);
        if (responseCode[0] == 200 || responseCode[0] == 201 || responseCode[0] == 204) {
            return true;
        }
        return false;
    }

    /**
     * Sends the JSON from convertUserToJson to create the user on the panel. True needs both a
     * 200, 201 or 204 status and a non-empty body that GlobalMethods.isJSONValid accepts; every
     * other path, including a null body from convertUserToJson, returns false.
     */
    public synchronized Boolean addUserToPanelServer(String panelCode)
    {
        PanelModel curPanel = UserSession.getInstance().getCurrentPanel();
        if (curPanel != null) {
            if(!UserSession.getInstance().getCurrentPanel().isOnlineMode())
                return false;
        }
        WebService srv = WebService.getInstance();
        JSONObject userJson = convertUserToJson();
        if(userJson != null)
        {
            int[] responseCode = new int[2];
            String resultStr = srv.addUsersToPanel(userJson,panelCode,responseCode);
            if (responseCode[0] == 200 || responseCode[0] == 201 || responseCode[0] == 204)
            {
                if(resultStr != null && !resultStr.equals(""))
                {
                    if(GlobalMethods.isJSONValid(resultStr))
                        return true;
                }
            }else
            {
                // For any other status, a valid JSON body with "message" becomes a broadcast;
                // bodies without that key are dropped silently.
                if (GlobalMethods.isJSONValid(resultStr)) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(resultStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null && obj.has("message")) {
                        String errorMsg = null;
                        try {
                            errorMsg = obj.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The action is the app package plus ".error.msg". The broadcast is sent
                        // even when the message is empty or unreadable, only without the
                        // "errorMsg" extra.
                        Intent it = new Intent(GatewayMobile.currentPackage + ".error.msg");
                        if(errorMsg != null  && !errorMsg.equals("")) {
                            Bundle b = new Bundle();
                            b.putString("errorMsg", errorMsg);
                            it.putExtras(b);
                        }
                        GatewayMobile.getInstance().sendBroadcast(it);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same flow as addUserToPanelServer, but it updates an existing user and passes this model's
     * id with the JSON body; errors go out on the same ".error.msg" broadcast.
     */
    public synchronized Boolean updateUserToPanelServer(String panelCode)
    {
        PanelModel curPanel = UserSession.getInstance().getCurrentPanel();
        if (curPanel != null) {
            if(!UserSession.getInstance().getCurrentPanel().isOnlineMode())
                return false;
        }
        WebService srv = WebService.getInstance();

        JSONObject userJson = convertUserToJson();
        if(userJson != null)
        {
            int[] responseCode = new int[2];
            // The id field selects which user is updated, since convertUserToJson never writes
            // "id" into userJson.
            String resultStr = srv.updateUsersToPanel(userJson,panelCode,id,responseCode);
            if (responseCode[0] == 200 || responseCode[0] == 201 || responseCode[0] == 204) {
                if(resultStr != null && !resultStr.equals(""))
                {
                    if(GlobalMethods.isJSONValid(resultStr))
                        return true;
                }
            }else
            {
                if (GlobalMethods.isJSONValid(resultStr)) {
                    JSONObject obj = null;
                    try {
                        obj = new JSONObject(resultStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (obj != null && obj.has("message")) {
                        String errorMsg = null;
                        try {
                            errorMsg = obj.getString("message");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Intent it = new Intent(GatewayMobile.currentPackage + ".error.msg");
                        if(errorMsg != null  && !errorMsg.equals("")) {
                            Bundle b = new Bundle();
                            b.putString("errorMsg", errorMsg);
                            it.putExtras(b);
                        }
                        GatewayMobile.getInstance().sendBroadcast(it);
                    }
                }
            }
        }

        return false;
    }

    /**
     * Builds the upload body from the accessors. is_access_tag_user, pendant_allow, id, active and
     * access_tag_id are never written. "areas" appears only when the list is non-null and
     * non-empty. Returns null if a put throws, which makes the add and update calls return false
     * without sending a request.
     */
    private JSONObject convertUserToJson() {
        JSONObject object = new JSONObject();
        try
        {
            object.put("remote", isRemote());
            object.put("name", getName());
            object.put("disarm", isDisarm());
            object.put("stay", isStay());
            object.put("can_edit_himself", canEditHimself());
            if(getPendantId() != -1)
                object.put("pendant_id", getPendantId());
            object.put("user_code", getUserCode());
            object.put("phone_number", getPhoneNumber());
            object.put("disarm_stay", isDisarmStay());
            object.put("can_edit_all_users", canEditAllUsers());
            object.put("arm", isArm());
            if(getAreas() != null && getAreas().size() > 0)
            {
                JSONArray areaArray = new JSONArray();
                // Holds the list's own monitor while copying, so code that also synchronizes on
                // this list cannot change it mid-copy; ids keep their list order.
                synchronized (getAreas()) {
                    for (ListIterator iter = getAreas().listIterator(); iter.hasNext(); ) {
                        Integer areaId = (Integer) iter.next();
                        areaArray.put(areaId);
                    }
                }
                object.put("areas", areaArray);
            }
            return object;
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
