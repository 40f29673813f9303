/*
 * Process-wide singleton that ties the logged-in UserAccount to the user's panels and the
 * currently selected panel. Login and refresh calls create or update currentUser. The panel calls
 * parse a paged JSON response of count, next, previous and results into PanelModel objects,
 * storing the paging values in static PanelModel fields. When a parse leaves exactly one panel, it
 * may become the current panel automatically. refreshPanels, getPanelsServer(String) and the plain
 * getters and setters are not synchronized; the other login and panel operations are.
 */
package com.galvinix.gatewaymobile.classes;

import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gateway.suricataCore.network.model.response.User;
import com.galvinix.gatewaymobile.server.WebService;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSession {
    private static UserSession instance;
    /**
     * Volatile so that writes from the unsynchronized setter and zeroCurrentPanel are seen by
     * other threads.
     */
    private volatile PanelModel currentPanel;
    /**
     * Null means no session, so isActive returns false; getCurrentUser creates an empty account
     * lazily, after which isActive returns true.
     */
    UserAccount currentUser;
    private ArrayList<PanelModel> panelsList = new ArrayList<>();
    protected String userCode;

    public ArrayList<PanelModel> getPanelsList() {
        return panelsList;
    }

    public void setPanelsList(ArrayList<PanelModel> panelsList) {
        this.panelsList = panelsList;
    }

    public boolean isActive(){
        if(this.currentUser == null){
            return false;
        }
        else {
            return true;
        }
    }

    protected UserSession() {
    }

    public  synchronized static UserSession getInstance(){
        if(instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * Installs the given instance only when none exists yet; otherwise the argument is ignored and
     * the existing singleton is returned, so it must run before the first getInstance call.
     */
    public  synchronized static UserSession setInstance(UserSession test){
        if(instance == null) {
            instance = test;
        }
        return instance;
    }

    public synchronized boolean resetPanel() {
        if(this.currentUser!=null){
            return this.currentUser.resetPanel();
        }
        else{
            return false;
        }
    }

    /**
     * An existing account is reused and only its credentials are replaced, so its PK and
     * permissions stay until the next profile load.
     */
    public synchronized boolean startLogin(String username, String password) {
        if(this.currentUser == null) {
            this.currentUser = new UserAccount(username,password);
        }
        else {
            currentUser.setUserAccount(username);
            currentUser.setPassAccount(password);
        }
        return currentUser.startLogin();
    }

    /**
     * Parses a response already fetched elsewhere and returns false without parsing when no user
     * is set. Paging fields are updated only when present, so values from an earlier response can
     * remain.
     */
    public boolean getPanelsServer(String res){
        if(this.currentUser == null){
            return false;
        }
        try {
            JSONObject jsonRes = new JSONObject(res);
            if(jsonRes.has("count")){
                PanelModel.count = jsonRes.getInt("count");
            }
            if(jsonRes.has("next")){
                PanelModel.next = jsonRes.getString("next");
            }
            if(jsonRes.has("previous")){
                PanelModel.previous = jsonRes.getString("previous");
            }
            if(jsonRes.has("results")){
                // The results array is taken back out as a string and parsed again as a JSONArray;
                // without "results" the whole string is treated as the array.
                res = jsonRes.getString("results");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


        convertJsonToPanelArrayList(res);

        // A single panel is selected here whatever its online mode, unlike the no-argument
        // overload.
        if(panelsList.size() == 1){
            this.currentPanel = panelsList.get(0);

        }
        if(panelsList.size() > 0){
            return true;
        }
        return false;
    }

    public synchronized boolean deletePanelServer(int pk) {

        WebService ws = WebService.getInstance();
        int[] statusArr = new int[2];
        ws.deletePanel(pk,statusArr);

        // 204 is accepted as well, because a successful delete may return no content.
        if (statusArr[0] == 200 || statusArr[0] == 201 || statusArr[0] == 204) {//204 ok
            return true;
        } else {
            return false;
        }
    }

    public synchronized boolean getPanelsServer() {
        if(this.currentUser == null){
            return false;
        }
        WebService wsService = WebService.getInstance();
        String res = wsService.getPanelsListStr(currentUser.getHeader());
        try {
            JSONObject jsonRes = new JSONObject(res);
            if(jsonRes.has("count")){
                PanelModel.count = jsonRes.getInt("count");
            }
            if(jsonRes.has("next")){
                PanelModel.next = jsonRes.getString("next");
            }
            if(jsonRes.has("previous")){
                PanelModel.previous = jsonRes.getString("previous");
            }
            if(jsonRes.has("results")){
                res = jsonRes.getString("results");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When PanelModel.isAddPanels is set, the parsed page is appended to the existing list;
        // otherwise the list is replaced.
        if (PanelModel.isAddPanels) {
            ArrayList<PanelModel> tempPanelsList = convertJsonToPanelArrayListAdd(res);
            if (tempPanelsList != null && tempPanelsList.size() > 0)
            {
                try {
                    SyncProcesses.getInstance().syncAddPanelsToList(panelsList, tempPanelsList);
                }
                catch (ConcurrentModificationException e){
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            convertJsonToPanelArrayList(res);
        }

        if(panelsList!=null) {
            // A single panel is auto-selected only when it is in online mode.
            if (panelsList.size() == 1 && this.panelsList.get(0).isOnlineMode()) {
                this.currentPanel = panelsList.get(0);

            }

            if (panelsList.size() > 0) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean refreshLogin(String refreshToken) {
    	
        // Always replaces the current user with a fresh account that holds only the refresh token,
        // so the previous PK and permissions are dropped.
        this.currentUser = new UserAccount(refreshToken);
        
        if(currentUser.refreshLogin()){
        	return true;
        }
        else if(currentUser!=null){
        	currentUser.clearAuthStoredLocally();
        }
        return false;
    }

    public boolean refreshPanels(String refreshToken){
        this.currentUser = new UserAccount(refreshToken);
        WebService wsService = WebService.getInstance();
        int[] statusArr = new int[2];
        // The refresh token, not a Bearer header, is passed to the panel list request.
        String res = wsService.getPanelsListStr(this.currentUser.getRefreshToken(), statusArr);
        try {
            JSONObject jsonRes = new JSONObject(res);
            if(jsonRes.has("results")){
                res = jsonRes.getString("results");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The status is checked after parsing, so a non-200/201 response returns false and leaves
        // panelsList untouched.
        if(statusArr[0]!=200 && statusArr[0] != 201){
            return false;
        }
        convertJsonToPanelArrayList(res);

        if(panelsList.size() == 1){
            this.currentPanel = panelsList.get(0);

        }
        // Reached only with 200 or 201, so the refresh token becomes the header and true is
        // returned.
        if(statusArr[0]==200 || statusArr[0] == 201){
            this.currentUser.setRefreshToHeader();
            return true;
        }
        return false;
    }

    /**
     * Returns null for null input and an empty list when the string is not a JSON array; elements
     * that are not objects are skipped, and panelsList itself is not changed.
     */
    private ArrayList<PanelModel> convertJsonToPanelArrayListAdd(String panelsListStr) {
        if (panelsListStr == null)
            return null;
        ArrayList<PanelModel> tempPanelslist = new ArrayList<>();
        JSONArray jsonList = null;
        try {
            jsonList = new JSONArray(panelsListStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jsonList!=null)
        {
            for(int i = 0; i<jsonList.length(); i++){

                JSONObject jsonPanel = null;
                try {
                    jsonPanel = jsonList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(jsonPanel != null){
                    PanelModel curPanel = new PanelModel();
                    curPanel.convertJsonToPanelObject(jsonPanel);
                    tempPanelslist.add(curPanel);
                }
            }
        }

        return tempPanelslist;
    }

    /**
     * Null input keeps the existing list; otherwise the list is replaced before parsing, so a
     * string that is not an array leaves it empty.
     */
    private void convertJsonToPanelArrayList(String panelsListStr){
        if(panelsListStr == null){
            return;
        }
        panelsList = new ArrayList<>();
        JSONArray jsonList = null;
        try {
            jsonList = new JSONArray(panelsListStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(jsonList!=null){
            for(int i = 0; i<jsonList.length(); i++){

                JSONObject jsonPanel = null;
                try {
                    jsonPanel = jsonList.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(jsonPanel != null) {
                    PanelModel curPanel = new PanelModel();
                    curPanel.convertJsonToPanelObject(jsonPanel);
                    addPanel(curPanel);
                }
            }
        }
    }

    /**
     * If SyncProcesses throws, the exception is only printed and the panel is left out of the
     * list.
     */
    private void addPanel(PanelModel panel) {
        try {
            SyncProcesses.getInstance().syncAddPanelsToList(panelsList, panel);
        }
        catch (ConcurrentModificationException e){
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PanelModel getCurrentPanel() {
        return currentPanel;
    }

    public void setCurrentPanel(PanelModel currentPanel) {
        this.currentPanel = currentPanel;
    }

    public UserAccount getCurrentUser() {
        if(this.currentUser == null){
            this.currentUser = new UserAccount();
        }
        return currentUser;
    }

    public void setCurrentUser(UserAccount currentUser) {
        this.currentUser = currentUser;
    }


    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void zeroCurrentPanel() {
        this.currentPanel = null;
    }

    public void zeroCurrentUser() {
        this.currentUser = null;
    }

    /**
     * On a success status the given panel is updated in place from the response body; a body that
     * is not a JSON object returns false even on 200, 201 or 204.
     */
    public synchronized Boolean updatePanelNameServer(PanelModel panel, String newPanelName) {

        WebService ws = WebService.getInstance();
        int[] statusArr = new int[2];
        String res = ws.updatePanelName(panel,statusArr,newPanelName);
        if(statusArr[0]==200 || statusArr[0] == 201 || statusArr[0] == 204){
            try {
                JSONObject jsonObj = new JSONObject(res);
                panel.convertJsonToPanelObject(jsonObj);
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return false;

    }

    /**
     * Kept apart from currentUser and changed only through its setter.
     */
    private User loggedInUser;

    public User getLoggedInUser() {
        return loggedInUser;
    }

    public void setLoggedInUser(User loggedInUser) {
        this.loggedInUser = loggedInUser;
    }
}
