/*
 * Holds the client-side model of one panel: its areas, zones, outputs, keypads, users, troubles,
 * events, pictures, measurements and network details, filled from server JSON responses and from
 * values cached in shared preferences. Public synchronized methods named like GetXxxServer or
 * getXxxServer call a web-service singleton, check the reply and hand it to a private convertXxx
 * method that rebuilds or updates the matching list, usually through SyncProcesses helpers. A
 * static instance field lets one panel be the shared active panel, while several methods act on
 * the session's current panel instead of this object. Most status fetches first check onlineMode,
 * which setLineState derives from the panel's state_full and pair_type values.
 */
package com.galvinix.gatewaymobile.models;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.galvinix.gateway.suricataCore.network.model.response.Measurement;
import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.AddDeviceProcess;
import com.galvinix.gatewaymobile.classes.DataJsonParser;
import com.galvinix.gatewaymobile.classes.EmergencyPhone;
import com.galvinix.gatewaymobile.classes.Event;
import com.galvinix.gatewaymobile.classes.EventAlarmPicture;
import com.galvinix.gatewaymobile.classes.EventArm;
import com.galvinix.gatewaymobile.classes.EventInfo;
import com.galvinix.gatewaymobile.classes.EventTrouble;
import com.galvinix.gatewaymobile.classes.Notification;
import com.galvinix.gatewaymobile.classes.PanicInfoJson;
import com.galvinix.gatewaymobile.classes.Picture;
import com.galvinix.gatewaymobile.classes.PictureAlarm;
import com.galvinix.gatewaymobile.classes.SyncProcesses;
import com.galvinix.gatewaymobile.classes.TotalTrouble;
import com.galvinix.gatewaymobile.classes.UserAccount;
import com.galvinix.gatewaymobile.classes.UserPanel;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.network.model.response.ReportChannel;
import com.galvinix.gatewaymobile.server.AreaWebService;
import com.galvinix.gatewaymobile.server.PicWebService;
import com.galvinix.gatewaymobile.server.WebService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable model of a single panel. List fields are replaced or cleared and refilled by the parsing
 * methods, so callers that keep a list reference may be holding a stale list after a refresh. The
 * static instance is the panel last set through getInstance.
 */
public class PanelModel {
    public static final String TAG = "Panel";
    public static boolean isAddPanels = false;
    public static int count = 0;
    public static String next;
    public static String previous;

    private UserAccount user;
    public int userCodeRemotePassMode = 0;
    public String externalRemotePass = "";
    public String externalUserCode = "";
    private String user_code;
    private String remote_access_password;
    private String mac;
    /**
     * Last four characters of mac, set whenever mac is set. It is used as a suffix in preference
     * keys (see saveConfigNumber and getAllConfigKey) so stored data for different panels doesn't
     * collide; for example mac "001122334455" gives "4455".
     */
    private String keyMac;
    private String name;
    private String tmpName;
    private ArrayList<AreaModel> areas;
    private ArrayList<UserModel> users;
    private int id;
    private String configNumber;
    private boolean connect_status;
    private ArrayList<String> troubles;
    private ArrayList<TotalTrouble> totalTroubles;
    private ArrayList<Event> events;
    private ArrayList<OutputModel> outputs;
    private ArrayList<KeypadModel> keypads;
    private ArrayList<ZoneModel> zones;
    private ArrayList<Picture> pictures;
    /**
     * Camera zones only, a subset of zones: each CameraZoneModel parsed from config or status is
     * added both here and to zones, so the two lists hold the same objects.
     */
    private ArrayList<ZoneModel> myCameraZones;
    private String static_ip;
    private String panel_version;
    private boolean isPbShow = false;
    private HashMap<String,MeasuresByZone> latestMeasurements;
    private List<Measurement> measurementsList;
    private String ipAddress;
    private String gateWay;
    private String maskIp;
    private String rssi;
    private double voltage;
    /**
     * Rebuilt as a new list by convertToLastMeasurement on each successful GetLatestMeasurements
     * call; the latestMeasurementList accessor returns whatever list is current.
     */
    private ArrayList<LatestMeasurement> latestMeasurementArr;
    private boolean isSelected = false;
    private String connectedUsing;
    private EthernetInfo ethernetInfo;
    private WifiInfo wifiInfo;
    private GsmInfo gsmInfo;
    private RadioInfo radioInfo;
    private String lastKeepAlive;
    /**
     * Raw state_full value from the panel JSON; null when the server sends JSON null. Together
     * with pairType it drives onlineMode through setLineState.
     */
    private Integer stateFull;
    private String status;
    private Integer pairType;
    /**
     * Starts true and is changed only by setOnlineMode, which setLineState calls. When false, the
     * status fetchers (troubles, areas, zones, outputs, keypads, installer access, users) return
     * false or "-1" without calling the server.
     */
    private boolean onlineMode = true;
    private int stateMode = 0;
    /**
     * Shared active panel. The first getInstance overload creates it once and afterwards
     * overwrites its fields; the second overload replaces it with the given object.
     */
    private static PanelModel instance;
    private ArrayList<Notification> notifications;
    /**
     * Empty until an installer-access reply is parsed; set to the reply's maintenance_until value,
     * or to null when the server returns JSON null for it.
     */
    private String maintenanceUntil = "";
    private boolean isInstallerAccess = false;
    private boolean panicEnabled = true;

    private Double latitude;

    private Double longitude;
    private ArrayList<NewDevice> newDevices;
    private NewDevice newDevice;
    private boolean isUserRegisteredInASSA = false;
    private boolean hasLock = false;


    public ArrayList<UserModel> getUsers() {
        return users;
    }
    public void setUsers(ArrayList<UserModel> users) {
        this.users = users;
    }
    public boolean isInstallerAccess() {
        return isInstallerAccess;
    }
    public String getMaintenanceUntil() {
        return maintenanceUntil;
    }
    /**
     * Installer access is derived from nullness alone: any non-null string, including an empty
     * one, turns isInstallerAccess on, and null turns it off.
     */
    private void setMaintenanceUntil(String maintenanceUntil) {
        this.isInstallerAccess = maintenanceUntil != null;
        this.maintenanceUntil = maintenanceUntil;
    }
    public int getStateMode() {
        return stateMode;
    }
    public void setStateMode(int stateMode) {
        this.stateMode = stateMode;
    }
    public ArrayList<UserPanel> getPanelUsersList() {
        return panelUsersList;
    }
    private ArrayList<UserPanel> panelUsersList;
    public ArrayList<ReportChannel> getReportChannelsList() {
        return reportChannelsList;
    }
    private ArrayList<ReportChannel> reportChannelsList;
    private ArrayList<EmergencyPhone> emergencyPhonesList;

    /**
     * Entry in the list of devices being added, built by createNewDevicesList from each device's
     * state and config name.
     */
    public class NewDevice{
        public String deviceName;
        public int status;
        public String strStatus;

        /**
         * Maps the numeric state to a label: 0 gives "PENDING", 1 "SUCCESS", 2 "FAILED". Any other
         * value leaves strStatus null while status keeps the raw number.
         */
        NewDevice(String name, int status) {
            this.deviceName = name;
            this.status = status;
            switch (status) {
                case 0:
                    this.strStatus = "PENDING";
                    break;
                case 1:
                    this.strStatus = "SUCCESS";
                    break;
                case 2:
                    this.strStatus = "FAILED";
                    break;
            }
        }
    }

    public ArrayList<EmergencyPhone> getEmergencyPhones() {
        return emergencyPhonesList;
    }
    public UserPanel getCurrentUserPanel() {
        return currentUserPanel;
    }

    public void setCurrentUserPanel(UserPanel currentUserPanel) {
        this.currentUserPanel = currentUserPanel;
    }

    private UserPanel currentUserPanel;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public ArrayList<NewDevice> getNewDevices() {
        return newDevices;
    }

    public void setNewDevices(ArrayList<NewDevice> newDevices) {
        this.newDevices = newDevices;
    }

    public ArrayList<Notification> getNotifications() {
        return notifications;
    }

    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    public ArrayList<TotalTrouble> getTotalTroubles() {
        return totalTroubles;
    }

    public void setTotalTroubles(ArrayList<TotalTrouble> totalTroubles) {
        this.totalTroubles = totalTroubles;
    }

    public ArrayList<LatestMeasurement> latestMeasurementList() {
        return latestMeasurementArr;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getConnectedUsing() {
        return connectedUsing;
    }

    public RadioInfo getRadioInfo() {
        return radioInfo;
    }

    public GsmInfo getGsmInfo() {
        return gsmInfo;
    }

    public EthernetInfo getEthernetInfo() {
        return ethernetInfo;
    }

    public String getLastKeepAlive() {
        return lastKeepAlive;
    }

    private void setLastKeepAlive(String lastKeepAlive) {
        this.lastKeepAlive = lastKeepAlive;
    }

    public Integer getStateFull() {
        return stateFull;
    }

    private void setStateFull(Integer stateFull) {
        this.stateFull = stateFull;
    }

    public Integer getPairType() {
        return pairType;
    }

    private void setPairType(Integer pairType) {
        this.pairType = pairType;
    }

    public String getKeyMac() {
        return keyMac;
    }

    public void setKeyMac(String keyMac) {
        this.keyMac = keyMac;
    }

    public ArrayList<ZoneModel> getMyCameraZones() {
        return myCameraZones;
    }

    public void setMyCameraZones(ArrayList<ZoneModel> myCameraZones) {
        this.myCameraZones = myCameraZones;
    }

    public ArrayList<Picture> getPictures() {
        return pictures;
    }

    public void setPictures(ArrayList<Picture> pictures) {
        this.pictures = pictures;
    }

    public String getRssi() {
        return rssi;
    }

    private void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public String getGateWay() {
        return gateWay;
    }

    public void setGateWay(String gateWay) {
        this.gateWay = gateWay;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getMaskIp() {
        return maskIp;
    }

    public void setMaskIp(String maskIp) {
        this.maskIp = maskIp;
    }

    public double getVoltage() {
        return voltage;
    }

    private void setVoltage(double voltage) {
        this.voltage = voltage;
    }

    public String getTmpName() {
        return tmpName;
    }

    public void setTmpName(String tmpName) {
        this.tmpName = tmpName;
    }

    public ArrayList<ZoneModel> getZones() {
        return zones;
    }

    public void setZones(ArrayList<ZoneModel> zones) {
        this.zones = zones;
    }

    public boolean isPbShow() {
        return isPbShow;
    }

    public void setIsPbShow(boolean isPbShow) {
        this.isPbShow = isPbShow;
    }

    private boolean canMakeCalls;
    private int groupId;
    private String roleName;
    private int notificationFilter;
    private int userPanelId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public boolean isCanMakeCalls() {
        return canMakeCalls;
    }

    void setCanMakeCalls(boolean canMakeCalls) {
        this.canMakeCalls = canMakeCalls;
    }

    public int getGroupId() {
        return groupId;
    }

    void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getRoleName() {
        return roleName;
    }

    void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getNotificationFilter() {
        return notificationFilter;
    }

    void setNotificationFilter(int notificationFilter) {
        this.notificationFilter = notificationFilter;
    }

    public int getUserPanelId() {
        return userPanelId;
    }

    void setUserPanelId(int userPanelId) {
        this.userPanelId = userPanelId;
    }

    public String getConfigNumber() {
        return configNumber;
    }

    void setConfigNumber(String configNumber) {
        this.configNumber = configNumber;
    }

    private void saveConfigNumber(String cn) {
        // The preference key is keyMac followed by "cn", so keyMac must already be set (via setMac
        // or the constructor) for the value to land under this panel's key.
        GlobalMethods.setStringInPreference(keyMac + "cn", cn);
        configNumber = cn;
    }

    public String getRemote_access_password() {
        return remote_access_password;
    }

    void setRemote_access_password(String remote_access_password) {
        this.remote_access_password = remote_access_password;
    }

    public String getMac() {
        return mac;
    }

    /**
     * Derives keyMac from the last four characters. The mac passed here must be non-null and at
     * least four characters long; unlike the private constructor, this setter has no guard for
     * shorter or null values.
     */
    public void setMac(String mac) {
        this.mac = mac;
        this.keyMac = mac.substring(mac.length()-4);
    }

    public String getUser_code() {
        return user_code;
    }

    void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    /**
     * Creates every list the parsers add to with SyncProcesses or add. emergencyPhonesList,
     * reportChannelsList, panelUsersList and newDevices stay null until their server fetch runs.
     */
    public PanelModel() {
        areas = new ArrayList<>();
        troubles = new ArrayList<>();
        totalTroubles = new ArrayList<>();
        events = new ArrayList<>();
        outputs = new ArrayList<>();
        keypads = new ArrayList<>();
        zones = new ArrayList<>();
        pictures = new ArrayList<>();
        myCameraZones = new ArrayList<>();
        latestMeasurementArr = new ArrayList<>();
        notifications = new ArrayList<>();
        users = new ArrayList<>();
    }

    private PanelModel(String user_code, String remote_access_password, String name, String mac) {
        this.user_code = user_code;
        this.remote_access_password = remote_access_password;
        this.name = name;
        this.mac = mac;
        // keyMac is left null when mac is null or shorter than four characters, so construction
        // doesn't throw on a short mac.
        this.keyMac = (mac != null && mac.length() >= 4) ? mac.substring(mac.length() - 4) : null;
        areas = new ArrayList<>();
        troubles = new ArrayList<>();
        totalTroubles = new ArrayList<>();
        events = new ArrayList<>();
        outputs = new ArrayList<>();
        keypads = new ArrayList<>();
        zones = new ArrayList<>();
        pictures = new ArrayList<>();
        myCameraZones = new ArrayList<>();
        latestMeasurementArr = new ArrayList<>();
        notifications = new ArrayList<>();
        users = new ArrayList<>();

    }

    /**
     * Returns the shared panel. The first call builds it with the private constructor; later calls
     * reuse the same object and overwrite its user code, password, name and mac through the
     * setters, so every holder of the instance sees the new values. On that path setMac is used,
     * so the mac must then have at least four characters.
     */
    public static PanelModel getInstance(String user, String password, String user_code, String remote_access_password, String name, String mac , Context context) {
        if (instance == null)
            instance = new PanelModel(user_code, remote_access_password, name, mac);
        else {
            instance.setUser_code(user_code);
            instance.setRemote_access_password(remote_access_password);
            instance.setName(name);
            instance.setMac(mac);
        }
        return instance;
    }
    /**
     * Makes the given panel the shared instance and returns it; any previous instance is simply
     * dropped from the static field.
     */
    public static PanelModel getInstance(PanelModel panelToActive, FragmentActivity activity){
        instance = panelToActive;
        return panelToActive;
    }

    /**
     * Adds through the SyncProcesses helper. Any exception is printed and swallowed, so a failed
     * add leaves the list without the area and the caller gets no signal; the other add helpers
     * below follow the same pattern.
     */
    private void addArea(AreaModel area) {
        try {
            SyncProcesses.getInstance().syncAddAreaToList(areas, area);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the raw trouble string straight to troubles, unlike the private TotalTrouble overload,
     * which goes through SyncProcesses into totalTroubles.
     */
    public void addTrouble(String trouble) {
        troubles.add(trouble);
    }

    public void addEvent(Event event) {
        try {
            SyncProcesses.getInstance().syncAddEventsToList(events, event);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addOutput(OutputModel output) {
        try {
            SyncProcesses.getInstance().syncAddOutputToList(outputs, output);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addKeypad(KeypadModel keypad) {
        try {
            SyncProcesses.getInstance().syncAddKeypadToList(keypads, keypad);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addUser(UserModel userModel) {
        try {
            SyncProcesses.getInstance().syncAddUserToList(users, userModel);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    public ArrayList<KeypadModel> getKeypads() {
        return keypads;
    }

    public ArrayList<OutputModel> getOutputs() {
        return outputs;
    }

    public ArrayList<String> getTroubles() {
        return troubles;
    }

    public ArrayList<Event> getEvents() {
        return events;
    }

    public ArrayList<AreaModel> getAreas() {
        return areas;
    }

    public boolean isConnect_status() {
        return connect_status;
    }

    public void setConnect_status(boolean connect_status) {
        this.connect_status = connect_status;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPanelVersion() {
        return panel_version;
    }

    public void setPanelVersion(String panel_version) {
        this.panel_version = panel_version;
    }

    public String getStatic_ip() {
        return static_ip;
    }

    public void setStatic_ip(String static_ip) {
        this.static_ip = static_ip;
    }

    /**
     * Passes the session's user header and user code, this panel's remote access password and mac
     * (converted to a string, so a null mac becomes "null") to the web service and returns its raw
     * reply.
     */
    public synchronized String connectToPanel() {
        String getUserRes = WebService.getInstance().connectToPanelByUserAndRemote(UserSession.getInstance().getCurrentUser().getHeader(), UserSession.getInstance().getUserCode(), remote_access_password, "" + mac);
        return getUserRes;
    }

    private class PanelInfo {
        String connectedUsing;
        String mac;
        String panelVersion;

        public PanelInfo(String connectedUsing, String mac, String panelVersion) {
            this.connectedUsing = connectedUsing;
            this.mac = mac;
            this.panelVersion = panelVersion;
        }
    }

    /**
     * Fetches the whole configuration for this panel id, stores the raw reply under the all-config
     * preference key, then splits it into zones, areas and outputs. The result is divideToItems'
     * success flag.
     */
    public synchronized boolean GetAllConfiguration() {
        String allConfig = AreaWebService.getInstance().GetAllConfiguration(UserSession.getInstance().getCurrentUser().getHeader(), "" + id);
        GlobalMethods.setStringInPreference(getAllConfigKey(), allConfig);
        return divideToItems(allConfig);
    }
    /**
     * After the call, resCode[0] is checked: 200, 201 and 204 count as success, any other value
     * returns false.
     */
    public synchronized Boolean deleteNotificationServer(int id , String header) {
        int [] resCode = new int[2];
        WebService.getInstance().deleteNotification(resCode,id , header);
        Boolean res = false;
        if (resCode[0] == 200 || resCode[0] == 201 || resCode[0] == 204) {
            res = true;
        }
        return res;
    }
    /**
     * Same status check as deleteNotificationServer: true only for 200, 201 or 204 in resCode[0].
     */
    public synchronized Boolean addNotificationServer(String header){
        int [] resCode = new int[2];
        WebService.getInstance().addNotification(resCode , header);
        Boolean res = false;
        if (resCode[0] == 200 || resCode[0] == 201 || resCode[0] == 204) {
            res = true;
        }
        return res;
    }
    /**
     * Succeeds only when the reply parses as an object with a "results" key whose value is a valid
     * JSON array; that array then replaces the notification list. A null reply, a missing key or a
     * parse error returns false and leaves notifications as they were.
     */
    public synchronized Boolean GetNotificationServer(){
        int [] resCode = new int[2];
        String resNotification = WebService.getInstance().getNotification(resCode);
        if (resNotification == null)
            return false;

        try {
            JSONObject json = null;
            json = new JSONObject(resNotification);
            if (json.has("results")) {
                String notificationStr = json.getString("results");
                if (new DataJsonParser().isValidJSONArray(notificationStr)) {
                    convertToNotifications(notificationStr);
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts a fresh notifications list once the array has parsed. Entries lacking either "id" or
     * "key" are skipped, so a reply of three items where one lacks "key" yields two notifications.
     */
    private void convertToNotifications(String notificationStr) {
        try {
            JSONArray jsonArray = new JSONArray(notificationStr);
            notifications = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has("id")&&jsonObject.has("key"))
                    addNotification(new Notification(jsonObject.getString("key"),jsonObject.getInt("id")));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void addNotification(Notification notification) {
        try {
            SyncProcesses.getInstance().syncAddNotificationToList(notifications, notification);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both trouble lists. troubles comes from the server reply parsed by TroubleModel;
     * totalTroubles is built from those strings (type 0) plus flags on the current zones (type 1),
     * outputs (type 2) and keypads (type 3). The method returns true once the reply is valid JSON
     * and resources are available, even if a loop stops early on a concurrent change.
     */
    public synchronized boolean GetTroublesServer() {
        if(!isOnlineMode())
            return false;
        int [] resCode = new int[2];
        String res = WebService.getInstance().getTroublesByPanel(resCode);
        if (res == null)
            return false;
        Log.d("GetTroublesServer", res);
        if (!GlobalMethods.isJSONValid(res))
            return false;
        TroubleModel troublesModel;
        troublesModel = new TroubleModel(res);
        troubles = troublesModel.getTroubles();
        try {
            // totalTroubles is reset here, and the string troubles are added first, so they always
            // come before device troubles in the list.
            totalTroubles = new ArrayList<>();
            for (String str: troubles) {
                addTrouble(new TotalTrouble(str, 0));
            }
            Resources res1 = GatewayMobile.getInstance().getResources();
            // If resources can't be read, the method returns false after totalTroubles already
            // holds the type-0 entries, so callers may see a partly rebuilt list.
            if (res1 == null)
                return false;
            String troubleTitle, messageBody;

            try {
                for (ZoneModel zm : zones) {
                    if (zm != null) {
                        // Titles show ids counted from one: a zone with id 0 is shown as number 1.
                        // Each active flag adds its own entry, so a zone with both low battery and
                        // tamper gives two TotalTrouble items under the same title.
                        troubleTitle = res1.getString(R.string.zone_title, String.valueOf(zm.getId() + 1));

                        if (zm.isSupervisionAlarm()) {
                            messageBody = res1.getString(R.string.supervision_alarm);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, zm.getId(), 1));
                        }
                        if (zm.isBatteryLow()) {
                            messageBody = res1.getString(R.string.trouble_low_battery);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, zm.getId(), 1));
                        }
                        if (zm.isTamperAlarm()) {
                            messageBody = res1.getString(R.string.trouble_tamper_alarm);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, zm.getId(), 1));
                        }
                        if (zm.isSensorWatchAlarm()) {
                            messageBody = res1.getString(R.string.sensor_watch_alarm);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, zm.getId(), 1));
                        }
                    }
                }
            }catch(ConcurrentModificationException ex){
                ex.printStackTrace();
            }
            try {
                // Outputs add entries of type 2 for monitor alarm, low battery and tamper; a
                // ConcurrentModificationException stops only this loop, and the keypad loop still
                // runs.
                for (OutputModel om : outputs) {
                    if (om != null) {
                        troubleTitle = res1.getString(R.string.output_title, String.valueOf(om.getId() + 1));
                        if (om.isMonitorAlarm()) {
                            messageBody = res1.getString(R.string.trouble_monitor_alarm);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, om.getId(), 2));
                        }
                        if (om.isBatteryLow()) {
                            messageBody = res1.getString(R.string.trouble_low_battery);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, om.getId(), 2));
                        }
                        if (om.isTamperAlarm()) {
                            messageBody = res1.getString(R.string.trouble_tamper_alarm);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, om.getId(), 2));
                        }
                    }
                }
            }catch(ConcurrentModificationException ex){
                ex.printStackTrace();
            }
            try {
                // Keypads add entries of type 3 for low battery, tamper and missing, again
                // numbered from one in the title.
                for (KeypadModel km : keypads) {
                    if (km != null) {
                        troubleTitle = res1.getString(R.string.keypad_title, String.valueOf(km.getId() + 1));
                        if (km.isBatteryLow()) {
                            messageBody = res1.getString(R.string.trouble_low_battery);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, km.getId(), 3));
                        }
                        if (km.isTamperAlarm()) {
                            messageBody = res1.getString(R.string.trouble_tamper_alarm);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, km.getId(), 3));
                        }
                        if (km.isMissing()) {
                            messageBody = res1.getString(R.string.trouble_missing);
                            addTrouble(new TotalTrouble(troubleTitle, messageBody, km.getId(), 3));
                        }
                    }
                }
            }catch(ConcurrentModificationException ex){
                ex.printStackTrace();
            }
        }catch(ArrayIndexOutOfBoundsException e){
            e.printStackTrace();
        }
        return true;
    }
    /**
     * Adds a device-level trouble to totalTroubles through SyncProcesses; exceptions are printed
     * and the item is dropped.
     */
    private void addTrouble(TotalTrouble totalTrouble) {
        try {
            SyncProcesses.getInstance().syncAddTroubleToList(totalTroubles, totalTrouble);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Splits the full configuration into three sections, each cached in preferences before being
     * converted. Zones are converted before areas because area conversion is given the zone list
     * to link its zones. A missing or invalid zones or areas section marks failure but processing
     * continues; a missing or invalid outputs section returns false at once.
     */
    private boolean divideToItems(String allConfig) {
        boolean isSuccess = true;
        try {
            JSONObject allConfigJson = new JSONObject(allConfig);
            DataJsonParser dataJsonParser = new DataJsonParser();
            if(allConfigJson.has("zones"))
            {
                String zoneConfig = allConfigJson.getString("zones");
                if(dataJsonParser.isValidJSONArray(zoneConfig)){
                    GlobalMethods.setStringInPreference(ZoneModel.getZoneConfigKey(), zoneConfig);
                    ConvertJsonToConfigZones(zoneConfig);
                    Log.d("Configuration","zoneConfig="+zoneConfig);
                }
                else
                    isSuccess = false;
            }else{
                isSuccess = false;
            }

            // Areas depend on zones being loaded in the step above, since ConvertJsonToConfigAreas
            // passes the current zones list to each area.
            if(allConfigJson.has("areas")){
                String areaConfig = allConfigJson.getString("areas");
                if(dataJsonParser.isValidJSONArray(areaConfig)){
                    GlobalMethods.setStringInPreference(AreaModel.getAreaConfigKey(), areaConfig);
                    Log.d("ConvertConfigAreas","call from divideToItems");
                    ConvertJsonToConfigAreas(areaConfig);
                }
                else
                    isSuccess = false;
            }else
                isSuccess = false;

            // Unlike the two sections above, a bad outputs section returns immediately, so
            // isSuccess is not consulted and the result is false even if zones and areas were
            // fine.
            if(allConfigJson.has("outputs")){
                String outputconfig = allConfigJson.getString("outputs");
                Log.d("Configuration","outputconfig="+outputconfig);
                if(dataJsonParser.isValidJSONArray(outputconfig)){
                    GlobalMethods.setStringInPreference(OutputModel.getOutputConfogKey(), outputconfig);
                    ConvertJsonToConfigOutputs(outputconfig);
                }
                else
                    return false;
            }else
                return false;
        } catch (JSONException e) {
            e.printStackTrace();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Restores areas from the cached areas config; "-1" is the default returned when nothing is
     * stored and leads to false with areas left as they are. Areas are linked against whatever
     * zones currently holds.
     */
    public boolean fillAreasFromStorage() {
        String areaStr = GlobalMethods.getStringInPreference(AreaModel.getAreaConfigKey(), "-1");
        Log.d("ConvertJsonToAreas","locally areaStr=" + areaStr);
        if (areaStr.equals("-1"))
            return false;
        Log.d("ConvertConfigAreas","call from fillAreasFromStorage");
        ConvertJsonToConfigAreas(areaStr);
        return true;
    }
    /**
     * Restores outputs from the cached string under the mac-based key, using Gson deserialization
     * rather than the config parser; "-1" means nothing stored and returns false.
     */
    public boolean fillOutputsFromStorage() {
        String areaStr = GlobalMethods.getStringInPreference(getMac() + "outputsConfigKeyPref", "-1");
        Log.d("ConvertJsonToAreas","locally areaStr=" + areaStr);
        if (areaStr.equals("-1"))
            return false;
        convertJsonToConfigOutputs(areaStr);
        return true;
    }

    /**
     * Applies an areas status array. When areas already exist, each JSON item updates the area
     * with the same id and never adds new ones; when areas is empty, every item becomes a new
     * AreaModel. A JSONException stops processing at the failing item and earlier changes remain.
     */
    private void addJsonStatusToAreas(String areaStr) {
        try {
            JSONArray jsonArray = new JSONArray(areaStr);
            Log.d("addJsonStatusToAreas",""+areas.size());
            // Choosing the branch by current size means that an id missing from the local list is
            // ignored once any area exists, while an empty list is seeded from the status reply.
            if (areas != null && areas.size() > 0 ) {
                for (int areasCount = 0; areasCount < jsonArray.length(); areasCount++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(areasCount);
                    ListIterator<AreaModel> iterator = areas.listIterator();
                    while (iterator.hasNext()) {
                        AreaModel area = iterator.next();
                        // The scan over local areas stops at the first null entry, so areas after
                        // it are not matched for this JSON item.
                        if (area == null)
                            break;
                        if (jsonObject.getInt("id") == area.getId()) {
                            if (jsonObject.has("ready_to_arm"))
                                area.setReady_to_arm(jsonObject.getBoolean("ready_to_arm"));
                            if (jsonObject.has("ready_to_stay"))
                                area.setReady_to_stay(jsonObject.getBoolean("ready_to_stay"));
                            if (jsonObject.has("state")) {
                                String state = jsonObject.getString("state");
                                // Normalizes in-progress state strings: "arm in progress" becomes
                                // "ARM_IN_PROGRESS", and either "arm_stay_in_progress" or "stay
                                // arm in progress" becomes "ARM_STAY_IN_PROGRESS". Other states
                                // are stored as sent.
                                if (state.equals("arm in progress")) {
                                    area.setState("ARM_IN_PROGRESS");
                                } else if (state.equals("arm_stay_in_progress") || state.equals("stay arm in progress")) {
                                    area.setState("ARM_STAY_IN_PROGRESS");
                                } else {
                                    area.setState(jsonObject.getString("state"));
                                }
                            }
                            if (jsonObject.has("zone24H_alarm"))
                                area.setZone24H_alarm(jsonObject.getBoolean("zone24H_alarm"));
                            if (jsonObject.has("zone_alarm"))
                                area.setZone_alarm(jsonObject.getBoolean("zone_alarm"));
                            if (jsonObject.has("name"))
                                area.setName(jsonObject.getString("name"));
                            if (jsonObject.has("exit_delay")){
                                Log.d("testArm1","call setExitDelayTime 1");
                                area.setExitDelayTime(jsonObject.getInt("exit_delay"));
                            }
                            if (jsonObject.has("stay_exit_delay"))
                                area.setStayExitDelayTime(jsonObject.getInt("stay_exit_delay"));
                        }
                    }
                }
            }
            else {
                // Seeding branch: fields are copied only when present, and the state string is
                // stored without the in-progress normalization applied in the update branch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    AreaModel area = new AreaModel();
                    if (jsonObject.has("id"))
                        area.setId(jsonObject.getInt("id"));
                    if (jsonObject.has("ready_to_arm"))
                        area.setReady_to_arm(jsonObject.getBoolean("ready_to_arm"));
                    if (jsonObject.has("ready_to_stay"))
                        area.setReady_to_stay(jsonObject.getBoolean("ready_to_stay"));
                    if (jsonObject.has("state"))
                        area.setState(jsonObject.getString("state"));
                    if (jsonObject.has("zone24H_alarm"))
                        area.setZone24H_alarm(jsonObject.getBoolean("zone24H_alarm"));
                    if (jsonObject.has("zone_alarm"))
                        area.setZone_alarm(jsonObject.getBoolean("zone_alarm"));
                    if (jsonObject.has("name"))
                        area.setName(jsonObject.getString("name"));
                    if (jsonObject.has("exit_delay")) {
                        Log.d("testArm1", "call setExitDelayTime2");
                        area.setExitDelayTime(jsonObject.getInt("exit_delay"));
                    }
                    if (jsonObject.has("stay_exit_delay"))
                        area.setStayExitDelayTime(jsonObject.getInt("stay_exit_delay"));
                    addArea(area);
                }
            }
        } catch (JSONException e) {
            Log.d(TAG,"exception in ConvertJsonToAreas:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds zones from config JSON. zones is cleared before parsing, so a reply that isn't a
     * JSON array leaves zones empty.
     */
    private void ConvertJsonToConfigZones(String zoneStr) {
        zones.clear();
        try {
            JSONArray jsonArray = new JSONArray(zoneStr);
            // myCameraZones is cleared only after the array has parsed; if parsing fails, zones is
            // empty but myCameraZones keeps its old content.
            myCameraZones.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Items without "type" are skipped. Type "cam" becomes a CameraZoneModel added to
                // both lists; any other type becomes a plain ZoneModel.
                if(jsonObject.has("type")) {
                    if (jsonObject.getString("type").equals("cam")) {
                        CameraZoneModel zone = new CameraZoneModel();
                        myCameraZones.add(zone);
                        zone.convertConfigToZones(jsonObject);
                        zones.add(zone);
                    }
                    else {
                        ZoneModel zone = new ZoneModel();
                        zone.convertConfigToZones(jsonObject);
                        zones.add(zone);
                    }
                }
            }


        } catch (JSONException e) {
            Log.d(TAG,"exception in ConvertJsonToConfigAreas:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Replaces areas with one AreaModel per config item; each is linked to the current zones, so
     * zones should be loaded first.
     */
    private void ConvertJsonToConfigAreas(String areaStr) {
        areas.clear();
        Log.d("ConvertConfigAreas","areas.size1()=" + areas .size());
        try {
            JSONArray jsonArray = new JSONArray(areaStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                AreaModel area = new AreaModel();
                area.convertConfigToArea(jsonObject,zones);
                areas.add(area);
            }
            Log.d("ConvertConfigAreas","areas.size2()=" + areas .size());


        } catch (JSONException e) {
            Log.d(TAG,"exception in ConvertJsonToConfigAreas:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Config-based output rebuild: each item goes through OutputModel.convertConfigToOutput,
     * unlike convertJsonToConfigOutputs, which deserializes with Gson.
     */
    private void ConvertJsonToConfigOutputs(String outputsStr) {
        outputs.clear();
        try {
            JSONArray jsonArray = new JSONArray(outputsStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                OutputModel output = new OutputModel();
                output.convertConfigToOutput(jsonObject);
                addOutput(output);
            }

        } catch (JSONException e) {
            Log.d(TAG,"exception in ConvertJsonToConfigAreas:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Writes the last user code and remote password, a Gson serialization of this whole object,
     * the temporary name and the id into preferences. Every non-transient field is serialized,
     * including the lists, so large lists make the stored string large.
     */
    public void saveInfoLocally() {
        GlobalMethods.setStringInPreference("lastUserCode", user_code);
        GlobalMethods.setStringInPreference("lastRemotePassword", remote_access_password);
        Gson gson = new Gson();
        String userStr = gson.toJson(this);
        GlobalMethods.setStringInPreference("selectedPanel", userStr);
        GlobalMethods.setStringInPreference("panelName", tmpName);
        Log.d("saveInfoLocally",""+id);
        GlobalMethods.setStringInPreference("panelId", ""+id);
    }


    /**
     * Fills panel fields from a user-panel JSON item. The outer "id" is the user-panel id, while
     * the nested control_panel object supplies the panel id, mac, password, version, pairing,
     * state and location.
     */
    public void convertJsonToPanelObject(JSONObject temPanelObj) {
        try {
            // getString throws when "name" is missing, and the catch below then skips every later
            // field, so this key must be present for anything to be read.
            if (temPanelObj.getString("name") != null) {
                setName(temPanelObj.getString("name"));
            }
            if (temPanelObj.has("id")) {
                setUserPanelId(temPanelObj.getInt("id"));
            }
            if (temPanelObj.has("user_code")) {
                setUser_code(temPanelObj.getString("user_code"));
            }
            if (temPanelObj.has("control_panel")) {
                String panelStr = temPanelObj.getString("control_panel");
                JSONObject panelJsonObject = new JSONObject(panelStr);
                if (panelJsonObject.has("id")) {
                    setId(panelJsonObject.getInt("id"));
                }
                if (panelJsonObject.has("mac")) {
                    setMac(panelJsonObject.getString("mac"));
                }
                if (panelJsonObject.has("remote_access_password")) {
                    setRemote_access_password(panelJsonObject.getString("remote_access_password"));
                }
                if (panelJsonObject.has("version")) {
                    setPanelVersion(panelJsonObject.getString("version"));
                }
                // pair_type is read before state_full because setLineState, called right after
                // state_full, uses the pair type when the state is the connected value.
                if (panelJsonObject.has("pair_type")) {
                    if (panelJsonObject.isNull("pair_type"))
                        setPairType(null);
                    else
                        setPairType(panelJsonObject.getInt("pair_type"));
                }
                if (panelJsonObject.has("state_full")) {
                    if (panelJsonObject.isNull("state_full"))
                        setStateFull(null);
                    else
                        setStateFull(panelJsonObject.getInt("state_full"));
                    setLineState();
                }
                if (panelJsonObject.has("last_keep_alive")) {
                    setLastKeepAlive(panelJsonObject.getString("last_keep_alive"));
                }
                if (panelJsonObject.has("panic_enabled")) {
                    setPanicEnabled(panelJsonObject.getBoolean("panic_enabled"));
                }
                if (panelJsonObject.has("latitude")) {
                    if (panelJsonObject.isNull("latitude"))
                        setLatitude(null);
                    else
                        setLatitude(panelJsonObject.getDouble("latitude"));
                }
                if (panelJsonObject.has("longitude")) {
                    if (panelJsonObject.isNull("longitude"))
                        setLongitude(null);
                    else
                        setLongitude(panelJsonObject.getDouble("longitude"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Derives onlineMode: either offline state value gives false, the online value gives true, and
     * the connected value defers to the pair type (cloud gives true; PC, SAPI and none give
     * false). A null state, a null pair type or any other value leaves onlineMode unchanged.
     */
    private void setLineState() {
        if (getStateFull() == null)
            return;
        if (getStateFull() == Consts.STATE_FULL_OFFLINE1 || getStateFull() == Consts.STATE_FULL_OFFLINE2)
            setOnlineMode(false);
        else if (getStateFull() == Consts.STATE_FULL_ONLINE)
            setOnlineMode(true);
        else if (getStateFull() == Consts.STATE_FULL_CONNECTED) {
            if (getPairType() == null)
                return;
            if (getPairType() == Consts.PAIR_TYPE_CONNECT_CLOUD)
                setOnlineMode(true);
            else if (getPairType() == Consts.PAIR_TYPE_CONNECT_PC)
                setOnlineMode(false);
            else if (getPairType() == Consts.PAIR_TYPE_CONNECT_SAPI)
                setOnlineMode(false);
            else if (getPairType() == Consts.PAIR_TYPE_CONNECT_NONE)
                setOnlineMode(false);
        }
    }

    /**
     * Restore path for cached outputs: each array item is turned back into an OutputModel with
     * Gson and added directly. outputs is cleared first, so a parse failure leaves it empty.
     */
    private void convertJsonToConfigOutputs(String outputsConfigStr) {
        outputs.clear();
        try {
            JSONArray jsonArray = new JSONArray(outputsConfigStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Gson gson = new Gson();
                outputs.add(gson.fromJson(jsonObject.toString(), OutputModel.class));
            }
        } catch (JSONException e) {
            Log.d(TAG,"exception in convertJsonToConfigOutputs:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * "-1" is the default when no previous user was saved and makes the answer false; otherwise
     * the stored account is compared with the session user's account.
     */
    public boolean isUserCurrSameAsPrevious() {
        if (!GlobalMethods.getStringInPreference("previousUser", "-1").equals("-1"))
            return GlobalMethods.getStringInPreference("previousUser", "-1").equals(UserSession.getInstance().getCurrentUser().getUserAccount());
        return false;

    }

    public void saveUserAsPrevious(){
        GlobalMethods.setStringInPreference("previousUser", UserSession.getInstance().getCurrentUser().getUserAccount());
    }


    /**
     * Replaces zones with 32 blank ZoneModel objects; myCameraZones and the areas' zone lists are
     * not touched.
     */
    public void OpenZones() {

        zones = new ArrayList<ZoneModel>();

        for (int i = 0; i < 32; i++)
            zones.add(new ZoneModel());
    }

    /**
     * The page requested comes from the static Picture.selectedPage; the reply either replaces or
     * is appended to pictures, depending on isAddToCurrentPic.
     */
    public synchronized boolean getAllPicturesFromServer(boolean isAddToCurrentPic) {
        String res = PicWebService.getInstance().getAllPictures(Picture.selectedPage);
        return convertJsonToPictureList(res,isAddToCurrentPic);
    }


    /**
     * Only camera zones have pictures; any other zone type returns false without a request.
     */
    public synchronized Boolean getAllPicturesByZoneFromServer(ZoneModel zm, boolean isAddToCurrentPic) {
        if(zm instanceof CameraZoneModel) {
            String res = PicWebService.getInstance().getPicturesByZone(zm, Picture.selectedPage);
            return convertJsonToPictureList(res, zm, isAddToCurrentPic);
        }
        return false;
    }

    /**
     * A 200 or 201 status means success and the new picture id is stored in the static
     * Picture.newPicId. If the body can't be parsed the id isn't updated but the method still
     * returns true.
     */
    public synchronized Boolean takePicureFromServer(ZoneModel zm) {
        if(zm instanceof CameraZoneModel) {
            int[] resCode = new int[2];
            String res = PicWebService.getInstance().takePicture(zm, resCode);
            if (resCode[0] == 200 || resCode[0] == 201) {
                JSONObject json = null;
                try {
                    json = new JSONObject(res);
                    Picture.newPicId = json.getLong("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * First empties every camera zone's picture list across all areas, then assigns each picture
     * in pictures to each camera zone with a matching zone id.
     */
    private void dividePicToZones() {
        Log.d("dividePicToZones","areas size="+areas.size());
        for (AreaModel area : areas) {
            Log.d("dividePicToZones","rea.getZones="+area.getZones().size());
            for (ZoneModel zone : area.getZones()) {
                if (zone instanceof CameraZoneModel) {
                    Log.d("dividePicToZones","camera zone");
                    ((CameraZoneModel) zone).getMyPictures().clear();
                }
            }
        }
        // A picture whose zone id matches a camera zone present in several areas is added to each
        // of them.
        for (AreaModel area : areas) {
            for (ZoneModel zone : area.getZones()) {
                for (Picture picture : pictures) {
                    if (picture.getZone() == zone.getId() && zone instanceof CameraZoneModel)
                        ((CameraZoneModel) zone).addPicture(picture);
                }
            }
        }
    }

    /**
     * Parses one page of pictures into the given camera zone. The static Picture.nextPage is set
     * from "next"; the zone's list is cleared first unless isAddToCurrentPic is true. Returns
     * false only when the page itself doesn't parse.
     */
    private boolean convertJsonToPictureList(String res, ZoneModel zm,boolean isAddToCurrentPic){
        JSONObject picListJson = null;
        JSONArray picArr = null;
        JSONObject picJson = null;
        try {
            picListJson = new JSONObject(res);
            if (picListJson.has("next")) {
                Picture.nextPage = picListJson.getString("next");
            }
            // When the reply has no "results" key, the whole reply is parsed as the picture array,
            // so both paged objects and bare arrays are accepted.
            String picDataJsonStr = res;
            if (picListJson.has("results")) {
                picDataJsonStr = picListJson.getString("results");
            }
            picArr = new JSONArray(picDataJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if(!isAddToCurrentPic && zm instanceof CameraZoneModel && ((CameraZoneModel)zm).getMyPictures() != null)
                    clearPictures(((CameraZoneModel)zm).getMyPictures());
        for (int i = 0; i < picArr.length(); i++) {
            try {
                picJson = picArr.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(picJson.has("type")) {
                try {
                    Picture newPic;
                    // Type 1 builds a PictureAlarm, any other type a plain Picture; items without
                    // "type" are skipped.
                    if(picJson.getInt("type") == 1)
                        newPic = new PictureAlarm(picJson);
                    else newPic = new Picture(picJson);
                    try {
                        if (zm instanceof CameraZoneModel)
                            ((CameraZoneModel) zm).getMyPictures().add(newPic);
                    }catch(ClassCastException e) {
                       e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
    private void clearPictures(ArrayList<Picture> picsToClear) {
        try {
            SyncProcesses.getInstance().syncClearPictures(picsToClear);
        }catch(ConcurrentModificationException e) {
            e.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same parsing as the zone overload but fills the panel-wide pictures list through addPicture,
     * clearing it first unless appending. A bad item is skipped and the rest continue.
     */
    private boolean convertJsonToPictureList(String res, boolean isAddToCurrentPic){
        JSONObject picJson = null;
        JSONArray picArr = null;
        try {
            JSONObject picListJson;
            picListJson = new JSONObject(res);
            if (picListJson.has("next")) {
                Picture.nextPage = picListJson.getString("next");
            }
            String picDataJsonStr =res;
            if (picListJson.has("results")) {
                picDataJsonStr = picListJson.getString("results");
            }
            picArr = new JSONArray(picDataJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if(!isAddToCurrentPic){
            clearPictures(pictures);
        }
        for (int i = 0; i < picArr.length(); i++) {
            try {
                picJson = picArr.getJSONObject(i);
                if(picJson.has("type")) {
                    try {
                        Picture newPic;
                        if(picJson.getInt("type") == 1)
                            newPic = new PictureAlarm(picJson);
                        else newPic = new Picture(picJson);
                        addPicture(newPic);
                    }catch(NullPointerException e) {
                        e.printStackTrace();
                    }
                    catch (ArrayIndexOutOfBoundsException ex) {
                        ex.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Appends through SyncProcesses; exceptions are printed and the picture is dropped.
     */
    private void addPicture(Picture picture) {
        try {
            SyncProcesses.getInstance().syncAddPictures(pictures, picture);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void crushingArray(){
        ArrayList<Picture> removePictures = new ArrayList<>();
        for(int i =0 ; i<pictures.size()-1;i++){
            if(pictures.get(i) instanceof PictureAlarm){
                for(int j = i+1;j<pictures.size();j++){
                    if(pictures.get(j) instanceof PictureAlarm){
                        if(pictures.get(j).getEvent().equals(pictures.get(i).getEvent())){
                            ((PictureAlarm)pictures.get(i)).addPicture(pictures.get(j));
                            removePictures.add(pictures.get(j));
                        }
                    }
                }
            }
            pictures.removeAll(removePictures);
        }
    }

    /**
     * Requests a snapshot for the camera id passed, sent as a string, and returns the raw reply.
     */
    public String takePicServer(int currCameraId) {
        return PicWebService.getInstance().takePicture(UserSession.getInstance().getCurrentUser().getHeader(), currCameraId+"");
    }

    /**
     * Collects the id of every area whose zone list holds a zone with the same id; a zone in two
     * areas gives two ids, and an unknown zone gives an empty list.
     */
    public ArrayList<Integer> getAreaIdsByZoneId(ZoneModel myZone) {
        ArrayList<Integer> areaIds = new ArrayList<>();
        for (AreaModel area : getAreas()) {
            for (ZoneModel zone : area.getZones()) {
                if (zone.getId() == myZone.getId())
                    areaIds.add(area.getId());
            }
        }
        return areaIds;
    }

    public void initPanicInfo(Context context) {
        new PanicInfoJson(context).addPanel();
    }

    /**
     * Returns the reply's panic_alarm boolean; a missing key or unparsable reply yields false.
     */
    public synchronized Boolean sendPanic(String userCode, double latitude, double longitude) {
        int[] resCode = new int[2];
        String res = AreaWebService.getInstance().SendPanic(userCode,resCode, latitude, longitude);
        Boolean isPanicOK = false;
        try {
            JSONObject resJson = new JSONObject(res);
            if(resJson.has("panic_alarm"))
                isPanicOK = resJson.getBoolean("panic_alarm");
        } catch (JSONException e) {
            e.printStackTrace();
        }
       return isPanicOK;
    }

    public synchronized void resetTroubles(String jsonStr) {
        AreaWebService.getInstance().resetTroubles(UserSession.getInstance().getCurrentUser().getHeader(), jsonStr);
    }


    /**
     * True when the raw trouble strings contain exactly "panic_alarm", as set by the last
     * GetTroublesServer.
     */
    public boolean isPanic() {
        for (String s : getTroubles()) {
            if (s.equals("panic_alarm"))
                return true;
        }
        return false;
    }

    /**
     * Checks the first and any further area with this id; true if any of them has a running timer,
     * false when none matches.
     */
    public boolean isAreaInTimer(int areaId) {
        for (AreaModel area : getAreas()) {
            if (area.getId() == areaId) {
                if (area.getIsTimerInProcess())
                    return true;
            }
        }
        return false;
    }

    /**
     * Fetches area status and applies it through convertJsonToAreas; a null, empty or invalid
     * reply returns false and leaves areas untouched.
     */
    public synchronized boolean GetAreasStatusServer() {
        if(!isOnlineMode())
            return false;
        String jsonStr = WebService.getInstance().GetAreasByPanel();
        Log.d("GetAreasStatusProcess", "Panel jsonStr:" + jsonStr);
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr)) {
            return false;
        }
        return convertJsonToAreas(jsonStr);
    }

    /**
     * Returns the state of the area whose id equals the static AreaModel.outsideAreaId and copies
     * that state and its alarm flags onto the matching local area. "-1" is returned when offline,
     * when the reply is unusable, when no outside area is set, or when the reply has no matching
     * id.
     */
    public synchronized String GetAreasStateForPushServer() {

        if(!isOnlineMode())
            return "-1";
        String state = "-1";
        String jsonStr = WebService.getInstance().GetAreasByPanel();
        Log.d("GetAreasStatusProcess", "Panel jsonStr:" + jsonStr);
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr) || AreaModel.outsideAreaId.equals("-1"))
            return state;
        boolean zoneAlarm = false;
        boolean zone24HAlarm = false;

        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // If several items share the outside area id, the last one wins. A missing state
                // or alarm key throws, and the catch returns whatever state was already read.
                if (AreaModel.outsideAreaId.equals(""+jsonObject.getInt("id"))) {
                    state = jsonObject.getString("state");
                    zoneAlarm = jsonObject.getBoolean("zone_alarm");
                    zone24HAlarm = jsonObject.getBoolean("zone24H_alarm");
                }
            }
            if (state.equals("-1"))
                return state;
            for (AreaModel area : getAreas()) {
                if (AreaModel.outsideAreaId.equals(""+area.getId())) {
                    area.setState(state);
                    area.setZone_alarm(zoneAlarm);
                    area.setZone24H_alarm(zone24HAlarm);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }


    /**
     * Updates state and zone_alarm on every local area whose id appears in the reply and returns
     * the state of the last match in reply order. For a reply listing area 1 as "armed" then area
     * 2 as "disarmed", both known locally, the result is "disarmed".
     */
    public synchronized String refreshAreasStateServer() {
        if(!isOnlineMode())
            return "-1";
        String state = "-1";
        String jsonStr = WebService.getInstance().GetAreasByPanel();
        Log.d("GetAreasStatusProcess", "Panel jsonStr:" + jsonStr);
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr))
            return state;
        try {

            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                for (AreaModel area : getAreas()) {
                    if (area.getId() == jsonObject.getInt("id")) {
                        state = jsonObject.getString("state");
                        boolean zone_alarm = jsonObject.getBoolean("zone_alarm");
                        area.setState(state);
                        area.setZone_alarm(zone_alarm);
                    }
                }
                Log.d("testCatch",jsonArray.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return state;
    }

    /**
     * Fetches one page of events. Event.isNext is true when "next" is non-null. The result is true
     * once the reply is valid JSON, even if "results" can't be read, in which case the empty
     * string fails to parse in convertJsonToEventList and nothing is added.
     */
    public synchronized boolean getAllEventsServer(int page,boolean isEventAdded) {
        String res = WebService.getInstance().getEventsByPanel(page);
        if (res == null || res.equals("") || !GlobalMethods.isJSONValid(res)) {
            return false;
        }
        String eventJsonStr = "";
        JSONObject picListJson = null;
        try {
            picListJson = new JSONObject(res);
            Event.isNext = !picListJson.isNull("next");
            eventJsonStr = picListJson.getString("results");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        convertJsonToEventList(eventJsonStr,isEventAdded);
        return true;
    }

    /**
     * Replaces events unless isEventAdded is true, then appends one typed event per item. Items
     * without "cid" produce no event and are skipped.
     */
    private void convertJsonToEventList(String res,boolean isEventAdded) {
        JSONArray jsonArray;
        try {
            Log.e("events", res);
            jsonArray = new JSONArray(res);
            if(!isEventAdded)
                events = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject ev = jsonArray.getJSONObject(i);
                Event event = null;
                if (ev.has("cid")) {
                    int cid = ev.getInt("cid");
                    Log.d("eventsProcess", "cid" + cid);
                    boolean isPicsExist = false;
                    // A non-empty "pictures" array selects the camera icon for alarm cids in
                    // getEventObject.
                    if (ev.has("pictures")) {
                        JSONArray pictures = ev.getJSONArray("pictures");
                        if (pictures.length() > 0)
                            isPicsExist = true;
                    }
                    event = getEventObject(cid, isPicsExist);
                }
                try {
                    if (event != null) {
                        event.convertJsonToEventObjects(ev);
                        addEvent(event);
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches zone status and rebuilds zones from it; offline mode or an unusable reply returns
     * false.
     */
    public synchronized boolean GetZoneStatusServer() {
        if(!isOnlineMode())
            return false;
        String jsonStr = WebService.getInstance().GetZonesByPanel();
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr)) {
            return false;
        }
        return convertJsonStatusToZones(jsonStr);
    }

    /**
     * Resets the zones of the areas on the session's current panel, then rebuilds zones and
     * myCameraZones from the reply, letting ZoneModel.createZone link each zone to this object's
     * areas. Returns false when there is no current panel or on any exception.
     */
    private boolean convertJsonStatusToZones(String jsonStr) {
        if (UserSession.getInstance().getCurrentPanel() == null)
            return false;
        for (AreaModel am : UserSession.getInstance().getCurrentPanel().getAreas()) {
            if (am != null)
                am.recreateZones();
        }
        try {
            zones = new ArrayList<>();
            myCameraZones = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                    String zoneStr = jsonArray.getString(i);
                    JSONObject zoneJson = new JSONObject(zoneStr);
                    // createZone may return null, and such items are skipped; camera zones go into
                    // both lists.
                    ZoneModel zm = ZoneModel.createZone(zoneJson, areas);
                    if (zm != null) {
                        if (zm instanceof CameraZoneModel)
                            addCameraZone(zm);
                        addZone(zm);
                    }
            }
            return true;
        }catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    private void addZone(ZoneModel zm) {
        try {
            SyncProcesses.getInstance().syncAddZoneToList(zones, zm);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void addCameraZone(ZoneModel zm) {
        try {
            SyncProcesses.getInstance().syncAddZoneToList(myCameraZones, zm);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Rebuilds outputs from a status array of JSON strings; a parse error returns false after
     * keeping any outputs added so far.
     */
    private boolean convertJsonStatusToOutputs(String jsonStr) {
        try {
            outputs = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                String outputStr = jsonArray.getString(i);
                JSONObject oJson = new JSONObject(outputStr);
                OutputModel output = new OutputModel();
                output.convertStatusToOutput(oJson);
                addOutput(output);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
    /**
     * Status fetch for outputs; offline mode or an unusable reply returns false.
     */
    public synchronized Boolean GetOutputsStatusServer() {
        if(!isOnlineMode())
            return false;
        String jsonStr = WebService.getInstance().GetOutputsByPanel();
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr)) {
            return false;
        }
        return convertJsonStatusToOutputs(jsonStr);
    }
    /**
     * Status fetch for keypads; offline mode or an unusable reply returns false.
     */
    public synchronized Boolean getKeypadsStatusServer() {
        if(!isOnlineMode())
            return false;
        String jsonStr = WebService.getInstance().getKeypadsByPanel();
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr)) {
            return false;
        }
        return convertJsonStatusToKeypads(jsonStr);
    }

    /**
     * Replaces keypads with a new list and adds parsed keypads, subject to the rssi filter below.
     */
    private boolean convertJsonStatusToKeypads(String jsonStr) {
        try {
            keypads = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                String kpStr = jsonArray.getString(i);
                JSONObject kpJson = new JSONObject(kpStr);
                KeypadModel kp = new KeypadModel();
                kp.convertStatusToKeypad(kpJson);
                // keypads with a negative rssi are skipped
                if(kp.getRssi() >= 0)
                    addKeypad(kp);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }
    /**
     * Reads the maintenance window from the server; offline mode or an unusable reply returns
     * false.
     */
    public synchronized Boolean getInstallerAccessServer() {
        if(!isOnlineMode())
            return false;
        String jsonStr = WebService.getInstance().getInstallerAccess();
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr)) {
            return false;
        }
        return convertJsonToInstallerAccess(jsonStr);
    }

    /**
     * 0 blocks and 1 enables installer access; any other value sends no request and returns false
     * because the reply stays empty.
     */
    public synchronized Boolean updateInstallerAccessServer(int falseOrTrue) {
        if(!isOnlineMode())
            return false;
        String jsonStr = "";
        if(falseOrTrue == 0)
            jsonStr = WebService.getInstance().blockInstallerAccess();
        else if(falseOrTrue == 1)
            jsonStr = WebService.getInstance().enableInstallerAccess();

        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr)) {
            return false;
        }
        return convertJsonToInstallerAccess(jsonStr);
    }

    /**
     * A non-null maintenance_until sets installer access on; a JSON null clears it. A reply
     * without the key returns false and leaves the state unchanged.
     */
    private boolean convertJsonToInstallerAccess(String jsonStr) {
        try {
            JSONObject kpJson = new JSONObject(jsonStr);
            if(kpJson.has("maintenance_until")&&!kpJson.isNull("maintenance_until")){
                setMaintenanceUntil(kpJson.getString("maintenance_until"));
                return true;
            }else if(kpJson.has("maintenance_until")){
                setMaintenanceUntil(null);
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Fetches the panel's user list; offline mode or an unusable reply returns false.
     */
    public synchronized Boolean getUsersOfPanelServer() {
        if(!isOnlineMode())
            return false;
        String jsonStr = WebService.getInstance().getUsersOfPanel();
        if (jsonStr == null || jsonStr.equals("") || !GlobalMethods.isJSONValid(jsonStr)) {
            return false;
        }
        return convertJsonToUsersOfPanel(jsonStr);
    }

    /**
     * Replaces users with a new list and adds one UserModel per item; on a parse error the list
     * keeps the users added before it.
     */
    private boolean convertJsonToUsersOfPanel(String jsonStr) {
        try {
            users = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); i++) {
                String uStr = jsonArray.getString(i);
                JSONObject uJson = new JSONObject(uStr);
                UserModel userModel = new UserModel();
                userModel.convertStatusToUser(uJson);
                addUser(userModel);
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Re-checks JSON validity before applying area status, so invalid text returns false without
     * touching areas.
     */
    private boolean convertJsonToAreas(String jsonStr) {
        Log.d("convertJsonToAreas", jsonStr);
        if (GlobalMethods.isJSONValid(jsonStr)) {
            addJsonStatusToAreas(jsonStr);
            return true;
        }

        return false;
    }

    /**
     * Returns the first area with this id, or null when none matches.
     */
    public AreaModel getAreaById(int areaId) {
        for (AreaModel area : getAreas()) {
            if (area.getId() == areaId) {
                return area;
            }
        }
        return null;
    }

    /**
     * Chooses the event class and icon by cid. The alarm cids use the camera icon when pictures
     * exist; 1302 is a trouble; two groups of arm events pick the disarm, armed or stay icons;
     * 5200 is a picture event; any other cid becomes an info event.
     */
    private Event getEventObject(int cid, boolean isPicsExist) {
        Event event;
        switch (cid) {
            case 1100:
            case 1110:
            case 1120:
            case 1130:
            case 1131:
            case 1133:
                if (isPicsExist)
                    event = new EventAlarmPicture(R.drawable.ic_events_camera_red);
                else
                    event = new EventAlarmPicture(R.drawable.ic_event_alarm);
                break;
            case 1302:
                event = new EventTrouble(R.drawable.ic_events_low_battery);
                break;
            case 1409:
            case 1407:
            case 1401:
            case 1403:
            case 1441:
            case 1400:
                event = new EventArm(R.drawable.ic_event_disarm);
                break;
            case 3400:
            case 3401:
            case 3409:
                event = new EventArm(R.drawable.ic_event_armed);
                break;
            case 3440:
            case 3441:
                event = new EventArm(R.drawable.ic_event_stay);
                break;
            case 5200:
                event = new EventAlarmPicture(R.drawable.ic_events_camera_blue);
                break;
            default:
                event = new EventInfo(R.drawable.ic_events_default);
                break;
        }
        return event;
    }


    /**
     * Reads the first array item of the reply and keeps the text before the first space as the
     * number; for "12.5 V" the voltage 12.5 is stored on the session's current panel. An item that
     * isn't a number is logged and the voltage stays as it was.
     */
    public void GetBatteryVoltage() {
        String res = WebService.getInstance().GetBatteryVoltage(UserSession.getInstance().getCurrentUser().getHeader(), "" + UserSession.getInstance().getCurrentPanel().getId());
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(res);
            String voltageStr = jsonArray.get(0).toString();
            voltageStr = voltageStr.substring(0, voltageStr.indexOf(" "));
            try {
                double d = Double.parseDouble(voltageStr);
                UserSession.getInstance().getCurrentPanel().setVoltage(d);
            } catch (NumberFormatException nfe) {
                Log.e("exception", nfe.getMessage());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Wi-Fi details of the panel; every field stays null until a reply with that key is parsed.
     */
    public class WifiInfo {
        public String ip;
        public String gateway;
        public String mask;
        public String mac;
        public String dns;
        public String rssi;
        public String ssid;

        WifiInfo(JSONObject json) {
            this.parsejson(json);
        }

        /**
         * Only keys present in the reply are copied, so re-parsing a reply that lacks a key keeps
         * the previous value for it.
         */
        private void parsejson(JSONObject json) {
            try {
                if (json.has("ip")) {
                    ip = json.getString("ip");
                }
                if (json.has("gateway")) {
                    gateway = json.getString("gateway");
                }
                if (json.has("mask")) {
                    mask = json.getString("mask");
                }
                if (json.has("mac")) {
                    mac = json.getString("mac");
                }
                if (json.has("dns")) {
                    dns = json.getString("dns");
                }
                if (json.has("rssi")) {
                    rssi = json.getString("rssi");
                }
                if (json.has("ssid")) {
                    ssid = json.getString("ssid");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Ethernet details, filled key by key like WifiInfo; absent keys leave fields unchanged.
     */
    public class EthernetInfo {
        public String ip;
        public String gateway;
        public String mask;
        public String mac;

        EthernetInfo(JSONObject json) {
            this.parsejson(json);
        }

        private void parsejson(JSONObject json) {
            try {
                if (json.has("ip")) {
                    ip = json.getString("ip");
                }
                if (json.has("gateway")) {
                    gateway = json.getString("gateway");
                }
                if (json.has("mask")) {
                    mask = json.getString("mask");
                }
                if (json.has("mac")) {
                    mac = json.getString("mac");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cellular details; status_desc maps to statusDesc, and other keys map to fields of the same
     * name.
     */
    public class GsmInfo {
        public String status;
        public String ip;
        public String mask;
        public String statusDesc;
        public String dns;
        public String gateway;
        public String rssi;
        public String provider;
        public String imei;

        GsmInfo(JSONObject json) {
            this.parsejson(json);
        }

        private void parsejson(JSONObject json) {
            try {
                if (json.has("status")) {
                    status = json.getString("status");
                }
                if (json.has("ip")) {
                    ip = json.getString("ip");
                }
                if (json.has("mask")) {
                    mask = json.getString("mask");
                }
                if (json.has("status_desc")) {
                    statusDesc = json.getString("status_desc");
                }
                if (json.has("dns")) {
                    dns = json.getString("dns");
                }
                if (json.has("rssi")) {
                    rssi = json.getString("rssi");
                }
                if (json.has("provider")) {
                    provider = json.getString("provider");
                }
                if (json.has("imei")) {
                    imei = json.getString("imei");
                }
                if (json.has("gateway")) {
                    gateway = json.getString("gateway");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Radio module details; hardware_version and software_version map to the two info fields, freq
     * to a display string.
     */
    public class RadioInfo {
        public String hardwareInfo;
        public String softwareInfo;
        public String frequency;

        RadioInfo(JSONObject json) {
            this.parseJson(json);
        }

        private void parseJson(JSONObject json) {
            try {
                if (json.has("hardware_version")) {
                    hardwareInfo = json.getString("hardware_version");
                }

                if (json.has("software_version")) {
                    softwareInfo = json.getString("software_version");
                }

                if (json.has("freq")) {
                    frequency = json.getString("freq");
                    String freq = frequency;
                    try {
                        // Converts a frequency in hertz to a megahertz label: "433920000" becomes
                        // "433.92 MHz". Text that isn't a number gives an empty string.
                        frequency = Double.valueOf(freq) / 1000000 + " MHz";
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        frequency = "";
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Parses the reply into the existing info object when there is one, so fields missing from a
     * newer reply keep their earlier values; a parse error leaves ethernetInfo unchanged.
     */
    public synchronized void GetEthernetInfo() {
        String res = WebService.getInstance().GetEthernetInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(res);

            if (ethernetInfo == null)
                ethernetInfo = new EthernetInfo(json);
            else
                ethernetInfo.parsejson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reuse-and-update pattern as GetEthernetInfo, applied to the Wi-Fi details.
     */
    public synchronized void GetWifiInfo() {
        String res = WebService.getInstance().GetWifiInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(res);
            if (wifiInfo == null)
                wifiInfo = new WifiInfo(json);
            else
                wifiInfo.parsejson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reuse-and-update pattern, applied to the cellular details.
     */
    public synchronized void GetGsmInfo() {
        String res = WebService.getInstance().GetGsmInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(res);
            if (gsmInfo == null)
                gsmInfo = new GsmInfo(json);
            else
                gsmInfo.parsejson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets connectedUsing from the reply. When "connected" is true the interface number picks the
     * label; when false a localized not-connected string is used. If "connected" is absent, or the
     * interface key is missing, the previous value stays.
     */
    public void GetConnectedUsing() {
        String res = WebService.getInstance().GetConnectedUsing();
        JSONObject json = null;
        try {
            json = new JSONObject(res);
            if (json.has("connected")) {
                if (json.getBoolean("connected")) {
                    if (json.has("interface")) {
                        int connectedValue = json.getInt("interface");
                        // Interface 1 is "Ethernet", 2 is "wifi", 3 is "GSM", and any other number
                        // is "Non".
                        switch (connectedValue) {
                            case 1:
                                connectedUsing = "Ethernet";
                                break;
                            case 2:
                                connectedUsing = "wifi";
                                break;
                            case 3:
                                connectedUsing = "GSM";
                                break;
                            default:
                                connectedUsing = "Non";
                                break;
                        }
                    }
                } else
                    connectedUsing = GatewayMobile.getInstance().getResources().getString(R.string.not_connected);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same reuse-and-update pattern for radio details; the frequency is reformatted on each parse.
     */
    public synchronized void GetRadioInfo() {
        String res = WebService.getInstance().GetRadioInfo();
        JSONObject json = null;
        try {
            json = new JSONObject(res);

            if (radioInfo == null)
                radioInfo = new RadioInfo(json);
            else
                radioInfo.parseJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Stores the raw reply text as the rssi of the session's current panel, not necessarily this
     * object.
     */
    public void GetPanelRssi() {
        String res = WebService.getInstance().GetPanelRssi(UserSession.getInstance().getCurrentUser().getHeader(), "" + UserSession.getInstance().getCurrentPanel().getId());
        UserSession.getInstance().getCurrentPanel().setRssi(res);
    }


    public WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    /**
     * A 200 or 201 status rebuilds the latest measurements and returns true; other statuses leave
     * them unchanged.
     */
    public synchronized Boolean GetLatestMeasurements() {
        int[] resCode = new int[2];
        String res = WebService.getInstance().getMeasurementLatest(resCode);
        if (resCode[0] == 200 || resCode[0] == 201) {
            convertToLastMeasurement(res);
            return true;
        }
        return false;
    }

    /**
     * Each top-level key of the reply is one measurement device with a "name" and a "values"
     * array. For each device a LatestMeasurement is filled with the first humidity, temperature,
     * air pressure and gas values found and added to a new list. A device that fails to parse is
     * skipped.
     */
    private void convertToLastMeasurement(String res) {
        JSONObject json = null;
        try {
            json = new JSONObject(res);

        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // An empty object or one without keys returns before latestMeasurementArr is replaced, so
        // the previous list is kept.
        JSONArray arr = json.names();
        if (arr == null || arr.length() <= 0)
            return;
        latestMeasurementArr = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            LatestMeasurement lm = new LatestMeasurement();
            try {
                String measureStr = json.getString(arr.get(i).toString());
                JSONObject measureJson = new JSONObject(measureStr);
                lm.name = measureJson.getString("name");
                String v = measureJson.getString("values");
                JSONArray jArr = new JSONArray(v);
                for (int k = 0; k < jArr.length(); k++) {

                    // Only the first humidity item is taken, since humInterfaceNum stops being -1
                    // after it; the raw value is divided by 100, so 4550 becomes 45.5.
                    if (jArr.getJSONObject(k).has("humidity")&&lm.humInterfaceNum ==-1) {
                        lm.humidity = jArr.getJSONObject(k).getLong("humidity");
                        lm.humidity /= 100;
                        lm.humInterfaceNum = getInterfaceNumFromMeasureItem(jArr.getJSONObject(k));
                        lm.humDeviceId = getDeviceIdFromMeasureItem(jArr.getJSONObject(k));
                        // The continue only skips the remaining metric checks for this item; the
                        // value and ids already written into lm remain.
                        if(!checkApprovalZoneMeasure(lm.humDeviceId))
                            continue;
                    }
                    if (jArr.getJSONObject(k).has("temperature")&&lm.tempInterfaceNum == -1) {
                        lm.temperature = jArr.getJSONObject(k).getLong("temperature");
                        lm.temperature /= 100;
                        lm.tempInterfaceNum = getInterfaceNumFromMeasureItem(jArr.getJSONObject(k));
                        lm.tempDeviceId = getDeviceIdFromMeasureItem(jArr.getJSONObject(k));
                        if(!checkApprovalZoneMeasure(lm.tempDeviceId))
                            continue;
                    }
                    // Air pressure is stored as received here, without the division by 100 applied
                    // to temperature and humidity.
                    if (jArr.getJSONObject(k).has("air_pressure")&&lm.airInterfaceNum == -1) {
                        lm.air_pressure = jArr.getJSONObject(k).getLong("air_pressure");
                        lm.airInterfaceNum = getInterfaceNumFromMeasureItem(jArr.getJSONObject(k));
                        lm.airDeviceId = getDeviceIdFromMeasureItem(jArr.getJSONObject(k));
                        if(!checkApprovalZoneMeasure(lm.airDeviceId))
                            continue;
                    }
                    // Gas readings go through setGasValue, which also sets the level, and mark the
                    // clean-air reading as present.
                    if (jArr.getJSONObject(k).has("gas_value")&&lm.cleanInterfaceNum == -1) {
                        lm.setGasValue(jArr.getJSONObject(k).getInt("gas_value"));
                        lm.isCleanExist = true;
                        lm.cleanInterfaceNum = getInterfaceNumFromMeasureItem(jArr.getJSONObject(k));
                        lm.cleanDeviceId = getDeviceIdFromMeasureItem(jArr.getJSONObject(k));
                        if(!checkApprovalZoneMeasure(lm.cleanDeviceId))
                            continue;
                    }
                }

                // Added even when no metric was found; such an entry keeps its -1 markers and the
                // name read above.
                try {

                    SyncProcesses.getInstance().syncAddLatestMeasurement(latestMeasurementArr,lm);

                }catch(ConcurrentModificationException e){
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                Log.d("test", measureStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when the session's current panel has a zone with this id that is a
     * ZoneMeasureModel; no panel, a null zone list or an empty one gives false.
     */
    private boolean checkApprovalZoneMeasure(int id) {
        if (UserSession.getInstance().getCurrentPanel() == null)
            return false;
        if (UserSession.getInstance().getCurrentPanel().getZones() == null || UserSession.getInstance().getCurrentPanel().getZones().size() <= 0)
            return false;
        // Iterates while holding the zone list's monitor, so other code that syncs on the same
        // list can't change it during the scan.
        synchronized (UserSession.getInstance().getCurrentPanel().getZones()) {
            ListIterator<ZoneModel> iterator = UserSession.getInstance().getCurrentPanel().getZones().listIterator();
            while (iterator.hasNext()) {
                ZoneModel zone = iterator.next();
                if (zone.getId() == id && zone instanceof ZoneMeasureModel) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Reads _id as a string, parses it as an object and returns its dect_interface; -1 when _id or
     * the field is missing or unparsable.
     */
    private int getInterfaceNumFromMeasureItem(JSONObject jLatest) {
        if (jLatest.has("_id")) {
            try {
                String jId = jLatest.getString("_id");
                JSONObject jInterfaceId = new JSONObject(jId);
                if (jInterfaceId.has("dect_interface")) {
                    return jInterfaceId.getInt("dect_interface");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;

    }

    /**
     * Same lookup for device_id, reading _id directly as an object; -1 when absent or unparsable.
     */
    private int getDeviceIdFromMeasureItem(JSONObject jLatest) {
        if (jLatest.has("_id")) {
            try {
                JSONObject jInterfaceId = jLatest.getJSONObject("_id");
                if (jInterfaceId.has("device_id")) {
                    return jInterfaceId.getInt("device_id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return -1;

    }

    /**
     * Per-device latest readings. Each -1 interface number means that metric hasn't been found
     * yet, which convertToLastMeasurement uses to keep the first reading of each kind.
     */
    public class LatestMeasurement {
        public int tempInterfaceNum = -1;
        public int tempDeviceId = -1;
        public int humInterfaceNum = -1;
        public int humDeviceId = -1;
        public int airInterfaceNum = -1;
        public int airDeviceId = -1;
        public boolean isCleanExist = false;
        public int cleanInterfaceNum = -1;
        public int cleanDeviceId = -1;
        private int gasLevel = -1;
        private int gasValue = -1;
        public int deviceid;
        public double humidity;
        public double temperature;
        public double air_pressure;
        public String name = "-1";


        public LatestMeasurement(JSONObject json) {
            this.parsejson(json);
        }

        LatestMeasurement() {

        }

        /**
         * Constructor path that reads top-level temperature, humidity and air pressure, each
         * divided by 100, and device_id from the nested _id object.
         */
        private void parsejson(JSONObject jLatest) {
            try {

                if (jLatest.has("temperature")) {
                    temperature = jLatest.getLong("temperature");
                    temperature /= 100;
                }

                if (jLatest.has("humidity")) {
                    humidity = jLatest.getLong("humidity");
                    humidity /= 100;
                }

                if (jLatest.has("air_pressure")) {
                    air_pressure = jLatest.getLong("air_pressure");
                    air_pressure /= 100;
                }

                if (jLatest.has("_id")) {
                    String jId = jLatest.getString("_id");
                    JSONObject jInterfaceId = new JSONObject(jLatest.getString("_id"));
                    if (jInterfaceId.has("device_id")) {
                        deviceid = jInterfaceId.getInt("device_id");
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public int getGasValue() {
            return gasValue;
        }

        /**
         * Stores the gas reading and buckets it into levels 0 to 5 by strict thresholds: 50 gives
         * 0, 51 gives 1, 180 gives 3 and 301 gives 5.
         */
        public void setGasValue(int gas) {
            this.gasValue = gas;
            if (gas > 300)
                gasLevel = 5;
            else if (gas > 200)
                gasLevel = 4;
            else if (gas > 150)
                gasLevel = 3;
            else if (gas > 100)
                gasLevel = 2;
            else if (gas > 50)
                gasLevel = 1;
            else
                gasLevel = 0;

        }

        public int getGasLevel() {
            return gasLevel;
        }

        /**
         * Overrides the derived level directly; the stored gasValue is not changed.
         */
        public void setGasLevel(int level) {
            this.gasLevel = level;
        }
    }

    public NewDevice getNewDevice() {
        return newDevice;
    }

    public void setNewDevice(NewDevice newDevice) {
        this.newDevice = newDevice;
    }

    /**
     * Rebuilds newDevices from an object keyed by device. Each value must contain a "config"
     * object; devices lacking "state" in the value or "name" in the config are skipped. A
     * JSONException stops the loop, leaving the devices added so far.
     */
    public void createNewDevicesList(String resStr) {
        try {
            newDevices = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(resStr);
            JSONArray arr = jsonObject.names();
            String key;
            for (int i = 0; arr != null && i < arr.length(); i++) {
                key = arr.get(i).toString();
                String deviceDataStr = jsonObject.getString(key);
                JSONObject json = new JSONObject(deviceDataStr);
                String configStr = json.getString("config");
                JSONObject configJson = new JSONObject(configStr);
                String name;
                int state;
                if(json.has("state") && configJson.has("name"))
                {
                    state = json.getInt("state");
                    name = configJson.getString("name");
                    NewDevice newDevice= new NewDevice(name,state);
                    newDevices.add(newDevice);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public boolean isOnlineMode() {
        return onlineMode;
    }
    public void setOnlineMode(boolean onlineMode) {
        this.onlineMode = onlineMode;
    }


    /**
     * The key uses the keyMac of the session's current panel rather than this object's, so it
     * requires a current panel to be set.
     */
    private static String getAllConfigKey() {
        return "allConfigKeyPref" + UserSession.getInstance().getCurrentPanel().getKeyMac();
    }



    /**
     * Looks for a DECT device in the list whose ipud, with colons removed, equals the selected
     * device id; "01:02:03" is compared as "010203". Non-DECT selections are never matched here.
     */
    public boolean isDectDevicePaired(String listDevices, AddDeviceProcess selectedDevice) {
        try {
            JSONArray devicesArr = new JSONArray(listDevices);

            for (int i = 0; i < devicesArr.length(); i++) {
                JSONObject deviceJson = devicesArr.getJSONObject(i);
                if(selectedDevice.isDect()&&deviceJson.has("ipud")) {
                    String deviceIpud = deviceJson.getString("ipud");
                    deviceIpud= deviceIpud.replace(":","");
                    if (selectedDevice != null && selectedDevice.getId() != null && selectedDevice.getId().equals(deviceIpud))
                        return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Non-DECT selections are matched on device_id; DECT selections on the ipud inside the nested
     * dect_id object, with colons stripped. An unparsable list returns false.
     */
    public boolean isDeviceExist(String listDevices , AddDeviceProcess selectedDeviceId) {
        try {
            JSONArray devicesArr = new JSONArray(listDevices);

            for (int i = 0; i < devicesArr.length(); i++) {
                JSONObject deviceJson = devicesArr.getJSONObject(i);
                if(!selectedDeviceId.isDect()&&deviceJson.has("device_id")) {
                    String deviceId = deviceJson.getString("device_id");
                    if (selectedDeviceId != null && selectedDeviceId.getId() != null && selectedDeviceId.getId().equals(deviceId))
                        return true;
                }
                else if(selectedDeviceId.isDect()&&deviceJson.has("dect_id")) {
                    // dect_id holds a JSON object as a string, so it is parsed again before ipud
                    // is read.
                    String deviceIpud = deviceJson.getString("dect_id");
                    JSONObject deviceIpudJason = new JSONObject(deviceIpud);
                    if(deviceIpudJason.has("ipud")) {
                        deviceIpud = deviceIpudJason.getString("ipud");
                        deviceIpud = deviceIpud.replace(":","");
                        if (selectedDeviceId != null && selectedDeviceId.getId() != null && selectedDeviceId.getId().equals(deviceIpud))
                            return true;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the new code, password and location. A 200 or 201 status returns true and copies the
     * returned latitude and longitude onto the session's current panel.
     */
    public synchronized boolean updatePanelServer(String userCode,String remotePassword , double latitude , double longitude) {
        int [] resCode = new int[2];
        String res = WebService.getInstance().updatePanel(userCode , remotePassword , resCode, latitude , longitude);
        PanelModel panel = UserSession.getInstance().getCurrentPanel();
        if (resCode[0] == 200 || resCode[0] == 201) {
            try {
                JSONObject panelJson = new JSONObject(res);
                if(res!=null&&panel!=null) {
                    panel.setLatitude(panelJson.getDouble("latitude"));
                    panel.setLongitude(panelJson.getDouble("longitude"));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                // When the reply can't be read for coordinates, they are cleared to null instead,
                // and the call is still reported as successful.
                if(panel!=null) {
                    panel.setLatitude(null);
                    panel.setLongitude(null);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True for a 200 or 201 status in resCode[0]; nothing is parsed from the reply.
     */
    public synchronized boolean updateNotificationFilterServer() {
        int [] resCode = new int[2];
        WebService.getInstance().updateNotificationsFilter( resCode);
        if (resCode[0] == 200 || resCode[0] == 201) {
            return true;
        }
        return false;
    }


    /**
     * On a 200 or 201 status the reply is parsed into a fresh currentUserPanel; other statuses
     * return false and keep the existing one.
     */
    public synchronized boolean getNotificationFilterServer() {
        int [] resCode = new int[2];
        String res = WebService.getInstance().getNotificationsFilter(resCode);
        Log.d("getNotificationFilter", "res:" + res);
        if (resCode[0] == 200 || resCode[0] == 201) {
            convertJsonToNotificationFilter(res);
            return true;
        }
        return false;
    }

    private void convertJsonToNotificationFilter(String res) {
        try {
            JSONObject userPanelJson = null;
            // currentUserPanel is replaced before parsing, so a malformed reply leaves a new,
            // partly filled object instead of the previous filter.
            currentUserPanel = new UserPanel();
            userPanelJson = new JSONObject(res);
            if (userPanelJson.has("receive_pictures"))
                currentUserPanel.isReceivePicture = userPanelJson.getBoolean("receive_pictures");
            if (userPanelJson.has("notification_language"))
                currentUserPanel.setShortNameLanguage(userPanelJson.getString("notification_language"));
            // notifications_filter is a JSON object mapping each key to a boolean, copied pair by
            // pair; a non-boolean value throws and ends the parse.
            if (userPanelJson.has("notifications_filter")) {
                JSONObject filterJson = new JSONObject(userPanelJson.getString("notifications_filter"));
                Iterator<String> iter = filterJson.keys();
                while(iter.hasNext()){
                    String key = iter.next();
                    boolean val = filterJson.getBoolean(key);
                    currentUserPanel.notifications.addNotification(key,val);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * On a 200 or 201 status the reply's "results" array replaces panelUsersList.
     */
    public synchronized boolean getPanelUsersServer() {
        int [] resCode = new int[2];
        String res = WebService.getInstance().getPanelUsers(resCode);
        Log.d("getPanelUsersServer", "res:" + res);
        if (resCode[0] == 200 || resCode[0] == 201) {
            convertToPanelUsersList(res);
            return true;
        }
        return false;
    }
    /**
     * Success is 200, 201 or 204; the local panelUsersList is not changed by this call.
     */
    public synchronized boolean deletePanelUserServer(int deleteId) {
        int [] resCode = new int[2];
        String res = WebService.getInstance().deletePanelUsers(resCode ,deleteId);
        Log.d("deletePanelUserServer", "res:" + res);
        if (resCode[0] == 200 || resCode[0] == 201||resCode[0] == 204) {
          return true;
        }
        return false;
    }
    /**
     * On a 200 or 201 status the reply's "phone" array replaces emergencyPhonesList.
     */
    public synchronized boolean getEmergencyPhonesServer() {
        int [] resCode = new int[2];
        String res = WebService.getInstance().getEmergencyPhones(resCode);
        Log.d("getEmgPhonesServer", "res:" + res);
        if (resCode[0] == 200 || resCode[0] == 201) {
            convertToEmergencyPhonesList(res);
            return true;
        }
        return false;

    }

    /**
     * The list is reset before parsing, so an error leaves it empty or partly filled; a reply
     * without "phone" leaves it empty.
     */
    private void convertToEmergencyPhonesList(String res) {
        emergencyPhonesList = new ArrayList<>();
        try {
            JSONObject reportChannelsJson = null;
            reportChannelsJson = new JSONObject(res);
           if(reportChannelsJson.has("phone")) {
               String phonesPanel = reportChannelsJson.getString("phone");
               ArrayList phones = new Gson().fromJson(phonesPanel, ArrayList.class);
               for(int i=0;i<phones.size();i++) {
                   EmergencyPhone emergencyPhone = new EmergencyPhone();
                   // Serial numbers are the zero-based positions in the phone array; each number
                   // is the item's string form.
                   emergencyPhone.setSerialNumber(i);
                   emergencyPhone.setPhoneNumber(phones.get(i).toString());
                   addEmergencyPhone(emergencyPhone);
               }
           }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addEmergencyPhone(EmergencyPhone emergencyPhone) {
        try {
            SyncProcesses.getInstance().syncAddEmergencyPhone(emergencyPhonesList, emergencyPhone);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a 200 or 201 status the reply array replaces reportChannelsList.
     */
    public synchronized boolean getReportChannelsServer() {
            int [] resCode = new int[2];
            String res = WebService.getInstance().getReportChannels(resCode);
            Log.d("getReportChannelsServer", "res:" + res);
            if (resCode[0] == 200 || resCode[0] == 201) {
                convertToReportChannelsList(res);
                return true;
            }
            return false;
    }

    /**
     * Each item becomes a ReportChannel; the "destination" value is stored as the phone number,
     * and missing keys leave defaults.
     */
    private void convertToReportChannelsList(String res) {
        reportChannelsList = new ArrayList<>();
        try {
            JSONArray reportChannelsJson = null;
            reportChannelsJson = new JSONArray(res);
            for (int i = 0; i < reportChannelsJson.length(); i++) {
                ReportChannel rc = new ReportChannel();
                JSONObject channel = reportChannelsJson.getJSONObject(i);
                if (channel.has("id"))
                    rc.setId(channel.getInt("id"));
                if (channel.has("destination"))
                    rc.setPhoneNumber(channel.getString("destination"));
                if (channel.has("active"))
                    rc.setIsActive(channel.getBoolean("active"));
                if (channel.has("type"))
                    rc.setType(channel.getInt("type"));
                addReportChannel(rc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addReportChannel(ReportChannel rc) {
        try {
            SyncProcesses.getInstance().syncAddReportChannel(reportChannelsList, rc);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds panelUsersList from "results"; id and is_superuser come from the item, email, names
     * and pk from its nested "user" object, where first_name goes to setPName and last_name to
     * setFName.
     */
    private void convertToPanelUsersList(String res) {
        panelUsersList = new ArrayList<>();
        try {
            JSONObject userPanelJson = null;
            userPanelJson = new JSONObject(res);
            if (userPanelJson.has("results")) {

                String userPanelsJsonStr = userPanelJson.getString("results");
                JSONArray userPanelsJsonArr = new JSONArray(userPanelsJsonStr);
                for(int i=0;i<userPanelsJsonArr.length();i++){
                    UserPanel newUserPanel = new UserPanel();
                    JSONObject newUserPanelJson = userPanelsJsonArr.getJSONObject(i);
                    if (newUserPanelJson.has("id"))
                        newUserPanel.setId(newUserPanelJson.getInt("id"));
                    if (newUserPanelJson.has("is_superuser"))
                        newUserPanel.setSuperUser( newUserPanelJson.getBoolean( "is_superuser"));
                    // "user" must be present; when it is missing getString throws and the
                    // remaining items are not read.
                    String userJsonStr  =newUserPanelJson.getString("user");
                    JSONObject userJson = new JSONObject(userJsonStr);
                    if(userJson.has("email"))
                        newUserPanel.setEmail(userJson.getString("email"));
                    if(userJson.has("first_name"))
                        newUserPanel.setPName(userJson.getString("first_name"));
                    if(userJson.has("last_name"))
                        newUserPanel.setFName(userJson.getString("last_name"));
                    if(userJson.has("pk"))
                        newUserPanel.setPk(userJson.getInt("pk"));
                    addUserPanel(newUserPanel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void addUserPanel(UserPanel up) {
        try {
            SyncProcesses.getInstance().syncAddUserPanel(panelUsersList, up);
        }catch(ConcurrentModificationException e){
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes areas whose zone list is null or empty. Walking from the last index down means
     * removing index i doesn't shift the indices still to be visited.
     */
    public synchronized  void removeAreaWithoutZones(){
        for (int i= areas.size()-1;i>=0;i--){
            // The size check skips an index that is no longer valid if the list shrank during the
            // loop.
            if(areas ==  null || areas.size() <= i || areas.get(i).getZones() == null || areas.get(i).getZones().size() < 1) {
                try {
                    SyncProcesses.getInstance().syncRemoveAreaFromList(areas, i);
                } catch (ConcurrentModificationException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Defaults to true and changes only when a panel object with panic_enabled is parsed or the
     * setter is called.
     */
    public boolean isPanicEnabled() {
        return panicEnabled;
    }

    public void setPanicEnabled(boolean panicEnabled) {
        this.panicEnabled = panicEnabled;
    }

    public HashMap<String, MeasuresByZone> getLatestMeasurements() {
        return latestMeasurements;
    }

    public void setLatestMeasurements(HashMap<String, MeasuresByZone> latestMeasurements) {
        this.latestMeasurements = latestMeasurements;
    }

    public List<Measurement> getMeasurementsList() {
        return measurementsList;
    }

    public void setMeasurementsList(List<Measurement> measurementsList) {
        this.measurementsList = measurementsList;
    }

    public boolean isUserRegisteredInASSA() {
        return isUserRegisteredInASSA;
    }

    public void setUserRegisteredInASSA(boolean userRegisteredInASSA) {
        isUserRegisteredInASSA = userRegisteredInASSA;
    }

    public boolean hasLock() {
        return hasLock;
    }

    public void setHasLock(boolean hasLock) {
        this.hasLock = hasLock;
    }

    public void checkConfignumber(Context applicationContext) {
    }
}
