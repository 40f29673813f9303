/*
 * Keeps one panic-alert profile as a JSON string in shared preferences under keyPrf and edits it
 * in place. Each constructor seeds a default profile with setupPanicInfo when nothing is stored
 * under its key. Every later method re-reads the string, parses it, changes one section (panels,
 * location, destinations or content) and writes the whole object back, so no parsed copy is held
 * between calls. The stored default "-1" means no profile: readers then return null or leave their
 * output untouched, and writers return without change. sendPanic posts the raw string to the web
 * service, and startPanelPanic starts a panel connection from the first panels entry using the
 * header_panic preference.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.util.Log;

import com.galvinix.gatewaymobile.Thread.ConnectToPanicThread;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.server.WebService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PanicInfoJson {
    private Context context;
    private static final String TAG = "PanicInfoJson";
    /**
     * Preference key under which the JSON profile is stored; fixed at construction and used by
     * every read and write below.
     */
    private String keyPrf;

    public class User{
        private String email;
        private String password;

        public User(String email,String password){
            this.email = email;
            this.password = password;
        }
        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
    /**
     * Its lists have no accessors; the stored profile keeps the email and phone lists as
     * JSONArrays inside destinations instead.
     */
    public class destination{
        private ArrayList<String> email = new ArrayList<>();
        private ArrayList<String> phone = new ArrayList<>();
    }
    public class content{
        private String content;
        private String title;
        public content(String content,String title){
            this.content = content;
            this.title = title;
        }
        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
    public class panelInfo{
        private String mac;
        private String remoteAccess;
        private String userCode;
        public panelInfo(String mac,String remoteAccess,String userCode){
            this.mac = mac;
            this.remoteAccess = remoteAccess;
            this.userCode = userCode;
        }
        public String getMac() {
            return mac;
        }

        public void setMac(String mac) {
            this.mac = mac;
        }

        public String getUserCode() {
            return userCode;
        }

        public void setUserCode(String userCode) {
            this.userCode = userCode;
        }

        public String getRemoteAccess() {
            return remoteAccess;
        }

        public void setRemoteAccess(String remoteAccess) {
            this.remoteAccess = remoteAccess;
        }
    }
    public class location{
        private String lat;
        private String lng;
        public location(String lat,String lng){
            this.lat = lat;
            this.lng = lng;
        }
        public String getLat() {
            return lat;
        }

        public void setLat(String lat) {
            this.lat = lat;
        }

        public String getLng() {
            return lng;
        }

        public void setLng(String lng) {
            this.lng = lng;
        }
    }
    public PanicInfoJson(Context context) {
        this.context = context;
        // The key joins the last user and account password preferences with ':'; e.g. user "a" and
        // password "p" give "a:p", and a missing part is "-1", so nothing stored at all gives
        // "-1:-1".
        keyPrf = GlobalMethods.getStringInPreference("lastUser", "-1") + ":" + GlobalMethods.getStringInPreference("lastAccountPassword", "-1");
        // Seeds the default only when the key has no stored value, so an existing profile is never
        // overwritten here.
        if (GlobalMethods.getStringInPreference(keyPrf, "-1").equals("-1")) {
            setupPanicInfo();
        }
    }
    /**
     * Same as the other constructor, but the caller chooses the preference key.
     */
    public PanicInfoJson(Context context,String keyPrf){
        this.context = context;
        this.keyPrf = keyPrf;
        if(GlobalMethods.getStringInPreference(keyPrf,"-1").equals("-1")){
            setupPanicInfo();
        }
    }
    //setting up the default panic info object
    private void setupPanicInfo(){
        // positions is the top-level profile object; the result has location with lat and lng at
        // 0.0, destinations with empty email and phone arrays, content with empty title and
        // content, an empty panels array and an empty meta object.
        JSONObject positions = new JSONObject();
        JSONObject location_jobj = new JSONObject();
        try {
            location_jobj.put("lat",0.0);
            location_jobj.put("lng",0.0);
            positions.put("location",location_jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject destinations = new JSONObject();
        JSONArray email = new JSONArray();
        try {
            destinations.put("email",email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray phone = new JSONArray();
        try {
            destinations.put("phone",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            positions.put("destinations",destinations);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject content = new JSONObject();
        try {
            content.put("title","");
            content.put("content","");
            positions.put("content",content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray panels = new JSONArray();
        try {
            positions.put("panels",panels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject meta = new JSONObject();

        try {
            positions.put("meta",meta);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d(TAG, positions.toString());
        // Each section has its own try block, so a failed put drops only that section and the rest
        // is still written.
        GlobalMethods.setStringInPreference(keyPrf, positions.toString());
    }
    //updates the panel and mac to whats in the sharedpreferences
    public void addPanel(){
        Log.d("addPanel", "1");
        String json = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d("addPanel","2");
        Log.d(TAG, "addPanel");
        if(json.equals("-1")){
            return;
        }
        Log.d("addPanel", "3");
        JSONObject jObj = null;
        String mac = "";
        // A missing preference becomes an empty string instead of "-1", so the stored panel entry
        // holds "" for that field.
        if(!GlobalMethods.getStringInPreference("macKekPref","-1").equals("-1")){
            mac = GlobalMethods.getStringInPreference("macKekPref","-1");
        }
        String remotePassword = "";
        if(!GlobalMethods.getStringInPreference("lastRemotePassword","-1").equals("-1")){
            remotePassword = GlobalMethods.getStringInPreference("lastRemotePassword","-1");
        }
        String userCode = "";
        if(!GlobalMethods.getStringInPreference("lastUserCode","-1").equals("-1")){
            userCode = GlobalMethods.getStringInPreference("lastUserCode","-1");
        }
        Log.d("addPanel", "4 mac=" + mac);
        try {
            jObj = new JSONObject(json);
            Log.d("addPanel","5");

            // A new one-element array replaces panels, so earlier entries are dropped, not
            // appended; e.g. two stored panels become just the current one.
            JSONArray jArr_panels = new JSONArray();
            JSONObject positions = new JSONObject();
            positions.put("mac",mac);
            positions.put("remoteAccessPassword",remotePassword);
            positions.put("userCode",userCode);
            jArr_panels.put(positions);
            jObj.put("panels",jArr_panels);
            Log.d("addPanel","6");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // jObj stays null only when the stored string fails to parse, and then nothing is written.
        if(jObj!=null) {
            GlobalMethods.setStringInPreference(keyPrf, jObj.toString());
        }
    }
    /**
     * Linear scan for an entry matching all three fields exactly; an entry that lacks a field or
     * is not an object throws inside the loop, is logged and skipped, and the scan goes on.
     */
    private boolean checkIfExist(JSONArray array,String mac,String remotePassword,String userCode){
        boolean exitFlag = false;
        for (int i = 0; i < array.length(); i++) {
            JSONObject jobj = null;
            try {
                jobj = array.getJSONObject(i);
                if((mac.equals(jobj.getString("mac")))&&(remotePassword.equals(jobj.getString("remoteAccessPassword")))&&(userCode.equals(jobj.getString("userCode")))){
                    exitFlag  =  true;
                    break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return exitFlag;
    }
    public void removePanel(){
        String json = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "removePanel start");
        if(json.equals("-1")){
            return;
        }
        // With no macKekPref, mac stays empty, so only entries whose mac is "" are removed.
        String mac = "";
        if(!GlobalMethods.getStringInPreference("macKekPref","-1").equals("-1")){
            mac = GlobalMethods.getStringInPreference("macKekPref","-1");
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
            // panels is read as text and parsed again; if the key is missing this throws and the
            // profile is written back unchanged.
            String panelsString = jObj.getString("panels");
            JSONArray array = new JSONArray(panelsString);
            JSONArray newArray = new JSONArray();
            // An empty panels list returns before any write.
            if(array.length()<1)
                return;
            for (int i = 0; i < array.length(); i++) {
                JSONObject jobj = null;
                try {
                    jobj = array.getJSONObject(i);
                    // Entries whose mac differs are kept; e.g. macs A, B, A with current mac A
                    // leave only B.
                    if(!(mac.equals(jobj.getString("mac")))){
                        newArray.put(jobj);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            jObj.put("panels",newArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jObj!=null) {
            GlobalMethods.setStringInPreference(keyPrf, jObj.toString());
        }
    }
    /**
     * Fills the caller's map in place; keys are added only when present, so with no profile or a
     * parse failure the map is left as it was.
     */
    public void getLocation(HashMap<String,String> locationHashMap){
        String json = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "updateEmails to");
        if(json.equals("-1")){
            return;
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
            // The location object is taken as text and parsed again before its fields are read.
            String location_string = jObj.getString("location");
            JSONObject location_jobj = new JSONObject(location_string);
            String lat = "";
            String lng = "";
            if(location_jobj.has("lat")){
                lat = location_jobj.getString("lat");
                locationHashMap.put("lat",lat);
            }
            if(location_jobj.has("lng")){
                lng = location_jobj.getString("lng");
                locationHashMap.put("lng",lng);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Overwrites lat and lng in the stored location; if no location section exists, getString
     * throws and the profile is rewritten unchanged.
     */
    public void setLocation(double lat,double lng){
        String json = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "updateEmails to");
        if(json.equals("-1")){
            return;
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
            String location_string = jObj.getString("location");
            JSONObject location_jobj = new JSONObject(location_string);
            location_jobj.put("lat",lat);
            location_jobj.put("lng",lng);
            jObj.put("location",location_jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jObj!=null) {
            GlobalMethods.setStringInPreference(keyPrf, jObj.toString());
        }
    }
    //replacing the destinations object in the sharedpreferences
    public void updateEmails(JSONObject jsonObjectEmail){
        String json = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "updateEmails to");
        if(json.equals("-1")){
            return;
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(json);
            // The whole destinations object is replaced by the caller's, so an email or phone key
            // the caller omits is gone afterwards, and the matching getter then returns null.
            jObj.put("destinations", jsonObjectEmail);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jObj!=null) {
            GlobalMethods.setStringInPreference(keyPrf, jObj.toString());
        }
    }
    //first panel object in panels
    private JSONObject getPanelsPanic(){
        String jsonString = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "getPanelsPanic");
        if(jsonString.equals("-1")){
            return null;
        }
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(jsonString);
            JSONArray jArrayPanels = jobj.getJSONArray("panels");
            JSONObject jsonObj = jArrayPanels.getJSONObject(0);
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    //destination email
    public JSONArray getEmailsPanic(){
        String jsonString = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "updateEmails to");
        if(jsonString.equals("-1")){
            return null;
        }
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(jsonString);
            JSONObject jsonObject_content_destins = jobj.getJSONObject("destinations");
            if(jsonObject_content_destins.has("email")) {
                JSONArray jArrayEmails = jsonObject_content_destins.getJSONArray("email");
                return jArrayEmails;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    //destination phone
    public JSONArray getPhonesPanic(){
        String jsonString = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "getPhones from");
        if(jsonString.equals("-1")){
            return null;
        }
        JSONObject jobj = null;
        try {
            jobj = new JSONObject(jsonString);
            JSONObject jsonObject_content_destins = jobj.getJSONObject("destinations");
            if(jsonObject_content_destins.has("phone")) {
                JSONArray jArrayEmails = jsonObject_content_destins.getJSONArray("phone");
                return jArrayEmails;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Posts the stored string unchanged, which is "-1" when no profile exists, and returns the
     * service's reply as it is.
     */
    public String sendPanic(String Authorization){
        WebService server = WebService.getInstance();
        String jsonString = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d("panicProc", "sendPanic json");
        return server.SendPanicInfo(Authorization, jsonString);
    }
    /**
     * Returns true whenever a first panel entry exists, even if it lacks a field and no thread
     * starts; false when there is no entry or a read fails.
     */
    public boolean startPanelPanic(){
            JSONObject panelJobj = getPanelsPanic();
            if(panelJobj!=null){
                try {
                    if(panelJobj.has("mac")&&panelJobj.has("remoteAccessPassword")&&panelJobj.has("userCode")){
                        String mac = panelJobj.getString("mac");
                        String remotePassword = panelJobj.getString("remoteAccessPassword");
                        String userCode = panelJobj.getString("userCode");
                        // header_panic is the bearer header saved by PanicWidgetProcess at login
                        // or refresh; "-1" is passed when none was saved.
                        String header_panic = GlobalMethods.getStringInPreference("header_panic","-1");
                        ConnectToPanicThread connectToPanicThread = new ConnectToPanicThread(header_panic,userCode,remotePassword,mac);
                        // The connection runs on a pool thread, so this returns without waiting
                        // for it.
                        connectToPanicThread.executeOnThreadPool();
                    }
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        return false;
    }
    public String[] getContent(){
        String json = GlobalMethods.getStringInPreference(keyPrf,"-1");
        // With no content key this five-slot array of nulls is what gets returned.
        String[] content_string = new String[5];
        Log.d(TAG, "getContent");
        if(json.equals("-1")){
            return null;
        }
        try {
            JSONObject panic = new JSONObject(json);
            if(panic.has("content")){
                String content = panic.getString("content");
                JSONObject jobj = new JSONObject(content);
                String contentSTRING = "";
                String title = "";
                if(jobj.has("title")){
                    title = jobj.getString("title");
                }
                if(jobj.has("content")){
                    contentSTRING = jobj.getString("content");
                }
                // Content and title are joined, then split on blank lines: content "a\n\nb" with
                // title "T" gives {"a","b","T"}; split drops trailing empty strings, so an empty
                // title adds no slot, while empty content with title "T" gives {"","T"}.
                contentSTRING += "\n\n" + title;
                content_string = contentSTRING.split("\n\n");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return content_string;
    }
    public void updateContent(String title,String content){
        String json = GlobalMethods.getStringInPreference(keyPrf,"-1");
        Log.d(TAG, "updateContent to");
        if(json.equals("-1")){
            return;
        }
        JSONObject jObjBase = null;
        // The new content object is built before the profile is parsed and replaces the old
        // section whole.
        JSONObject jObjContent = new JSONObject();
        try {
            jObjContent.put("title", title);
            jObjContent.put("content",content);
            jObjBase = new JSONObject(json);
            jObjBase.put("content",jObjContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(jObjBase!=null) {
            GlobalMethods.setStringInPreference(keyPrf, jObjBase.toString());
        }
    }
}
