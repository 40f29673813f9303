/*
 * Models one alarm-panel zone that is filled from server JSON. createZone looks up the numeric
 * "type" in Consts.deviceTypeCodeMap to pick a plain, camera or measuring subtype, then
 * convertStatusToZone copies status flags and adds the zone to each listed AreaModel's zone list.
 * convertConfigToZones applies a separate configuration object to the same instance. The trouble
 * methods turn the open, battery, supervision, tamper and sensor-watch flags into text lists.
 * bypassInServer flips the bypass through AreaWebService and re-parses the reply against the
 * current panel's areas from UserSession.
 */
package com.galvinix.gatewaymobile.models;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.network.model.response.BaseDevice;
import com.galvinix.gatewaymobile.server.AreaWebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneModel extends BaseDevice {
    /**
     * Static, so a single selected zone id is shared by every instance and read and written only
     * through the static accessors.
     */
    private static int selectedZone;
    /**
     * True means the zone is open: isOpen returns it and the trouble methods report it as "Open".
     */
    private boolean isState;
    private String area;
    /**
     * May be null until set. convertStatusToZone replaces it with a new list on every call, so
     * area ids never carry over from an earlier status update.
     */
    @SerializedName("areas")
    public List<Integer> areasIds;
    @SerializedName("bypass")
    public boolean bypass;
    @SerializedName("work_mode")
    public int workMode;
    private boolean campir;
    @SerializedName("device")
    public String device;
    @SerializedName("zone_24H_alarm")
    public boolean zone24HAlarm;
    @SerializedName("active")
    public boolean active;

    private double serial;
    /**
     * Stays false unless a status object carries the "canBypass" key.
     */
    private boolean canBypass = false;

    private String lastCameraType = "alarm";
    /**
     * Static, so a single flag is shared by all zones rather than kept per instance.
     */
    public static boolean isChangeBypassInProcess;
    private int temperature;
    private int linkType;
    @SerializedName("chime")
    public boolean chime;
    @SerializedName("stay_mode_zone")
    public boolean stayModeZone;
    @SerializedName("permanent_chime")
    public boolean permanentChime;
    @SerializedName("sensor_watch_alarm")
    public boolean sensorWatchAlarm;
    @SerializedName("supervision_alarm")
    public boolean supervisionAlarm;
    @SerializedName("arm_entry_delay")
    public int armEntryDelay;
    @SerializedName("stay_entry_delay")
    public int stayEntryDelay;

    /**
     * Boxed so it stays null until a "rssi_bars" value is parsed; callers that unbox getRssiBars
     * must handle null.
     */
    private Integer rssiBars;
    private String rssiUnit;

    /**
     * deviceType is set after super(), so 2 replaces whatever the base constructor left there.
     */
    public ZoneModel() {
        super();
        deviceType = 2;
    }

    public ZoneModel(int id) {
        super();
        this.id = id;
        deviceType = 2;
    }

    private boolean isProgressBarShow = false;

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isChime() {
        return chime;
    }

    private void setChime(boolean chime) {
        this.chime = chime;
    }

    public int getWorkMode() {
        return workMode;
    }

    private void setWorkMode(int workMode) {
        this.workMode = workMode;
    }

    public boolean isStayModeZone() {
        return stayModeZone;
    }

    private void setStayModeZone(boolean stayModeZone) {
        this.stayModeZone = stayModeZone;
    }

    public boolean isPermanentChime() {
        return permanentChime;
    }

    private void setPermanentChime(boolean permanentChime) {
        this.permanentChime = permanentChime;
    }

    public boolean isCanBypass() {
        return canBypass;
    }

    private void setCanBypass(boolean canBypass) {
        this.canBypass = canBypass;
    }

    public int getType() {
        return type;
    }

    /**
     * Returns null when the JSON has no "type" key, or when reading "id" throws before a zone is
     * built. An exception thrown out of convertStatusToZone, which catches only JSON and index
     * errors itself, is caught here, and the partly filled zone is still returned.
     */
    public static ZoneModel createZone(JSONObject jsonZone, ArrayList<AreaModel> arrArea) {
        ZoneModel zone = null;
        try {
            if (jsonZone.has("type")) {
                int type = jsonZone.getInt("type");
                int id = jsonZone.getInt("id");
                Pair deviceType = Consts.deviceTypeCodeMap.get(type);

                // A base zone is created first and replaced only on a code match, so a type
                // missing from the map still yields a plain ZoneModel.
                zone = new ZoneModel(id);
                if (deviceType != null) {
                    // CAM is tested before HAM and TFM, so a code string containing both "CAM" and
                    // "HAM" produces a CameraZoneModel.
                    if (((String) deviceType.first).contains("CAM")) {
                        zone = new CameraZoneModel(id);
                    } else if (((String) deviceType.first).contains("HAM") || ((String) deviceType.first).contains("TFM")) {
                        zone = new ZoneMeasureModel(id);
                    }
                }
                // Called on whichever subtype was chosen; the private method is reachable because
                // the call sits inside ZoneModel.
                zone.convertStatusToZone(jsonZone, arrArea);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return zone;
    }

    public double getSerial() {
        return serial;
    }

    private void setSerial(double serial) {
        this.serial = serial;
    }

    public boolean isProgressBarShow() {
        return isProgressBarShow;
    }

    public void setIsProgressBarShow(boolean isProgressBarShow) {
        this.isProgressBarShow = isProgressBarShow;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * A bypassed zone reports nothing. Otherwise at most one entry is added, by priority open,
     * battery low, supervision, tamper, sensor watch. Example: a zone named "Door" that is open
     * with a low battery adds only "Door:Open".
     */
    public void getTroubleIfExist(ArrayList<String> arrZonesWithProblem) {
        if (bypass) {
            return;
        }
        if (isState) {
            String zoneAlarm = name + ":" + "Open";
            arrZonesWithProblem.add(zoneAlarm);
        } else if (batteryLow) {
            String zoneAlarm = name + ":" + "Battery low";
            arrZonesWithProblem.add(zoneAlarm);
        } else if (supervisionAlarm) {
            String zoneAlarm = name + ":" + "Supervision alarm";
            arrZonesWithProblem.add(zoneAlarm);
        } else if (tamperAlarm) {
            String zoneAlarm = name + ":" + "Tamper alarm";
            arrZonesWithProblem.add(zoneAlarm);
        } else if (sensorWatchAlarm) {
            String zoneAlarm = name + ":" + "Sensor watch alarm";
            arrZonesWithProblem.add(zoneAlarm);
        }
    }

    private int icon;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isActive() {
        return active;
    }

    void setActive(boolean active) {
        this.active = active;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public List<Integer> getAreaIdList() {
        return areasIds;
    }

    public ArrayList<Integer> getArrAreaId() {
        // Returns a new list, so callers can modify it without touching areasIds, and returns an
        // empty list instead of null.
        ArrayList<Integer> adapterZones = areasIds != null ? new ArrayList<Integer>(areasIds) : new ArrayList<Integer>();
        return adapterZones;
    }

    public void setArrAreaId(ArrayList<Integer> arrAreaId) {
        // Stores the caller's list itself, so later changes the caller makes to it show up in this
        // zone.
        areasIds = arrAreaId;
    }

    public boolean isBatteryLow() {
        return batteryLow;
    }

    private void setBatteryLow(boolean isBatteryLow) {
        this.batteryLow = isBatteryLow;
    }

    public boolean isBypass() {
        return bypass;
    }

    public void setBypass(boolean bypass) {
        this.bypass = bypass;
    }

    public boolean isCampir() {
        return campir;
    }

    private void setCampir(boolean campir) {
        this.campir = campir;
    }

    public String getDevice() {
        return device;
    }

    void setDevice(String device) {
        this.device = device;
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

    public boolean isSensorWatchAlarm() {
        return sensorWatchAlarm;
    }

    public void setSensorWatchAlarm(boolean sensorWatchAlarm) {
        this.sensorWatchAlarm = sensorWatchAlarm;
    }

    public boolean isState() {
        return isState;
    }

    public void setState(boolean state) {
        isState = state;
    }

    public boolean isSupervisionAlarm() {
        return supervisionAlarm;
    }

    public void setSupervisionAlarm(boolean supervisionAlarm) {
        this.supervisionAlarm = supervisionAlarm;
    }

    public boolean isTamperAlarm() {
        return tamperAlarm;
    }

    private void setTamperAlarm(boolean tamperAlarm) {
        this.tamperAlarm = tamperAlarm;
    }

    public boolean isZone24HAlarm() {
        return zone24HAlarm;
    }

    private void setZone24HAlarm(boolean zone24HAlarm) {
        this.zone24HAlarm = zone24HAlarm;
    }

    /**
     * Creates the list on first use. Duplicate ids are not filtered, so adding 3 twice stores 3
     * twice.
     */
    void addArea(int areaId) {
        if (areasIds == null) {
            areasIds = new ArrayList<>();
        }
        areasIds.add(areaId);
    }

    /**
     * Linear scan that logs the whole id list on each call. Each Integer is unboxed for the
     * comparison against the int argument.
     */
    boolean isAraeIdExist(int areaId) {
        Log.d("forcearmProc", areasIds + "");
        if (areasIds != null && areasIds.size() > 0) {
            for (Integer arid : areasIds) {
                if (arid == areaId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * @param arrZonesWithProblem receives "Open" when the zone is open
     * @return true if the zone is open
     */
    public boolean isOpen(ArrayList<String> arrZonesWithProblem) {
        boolean hasOpen = false;

        // Adds the bare label "Open" without the zone name, unlike getTroubleIfExist.
        if (isState()) {
            arrZonesWithProblem.add("Open");
            hasOpen = true;
        }

        return hasOpen;
    }

    public boolean isOpen() {
        return isState;
    }

    /**
     * Counts tamper, supervision and low battery only. An open zone or a sensor-watch alarm does
     * not make this true.
     */
    public boolean isTroubleExist() {
        return tamperAlarm || supervisionAlarm || batteryLow;
    }

    /**
     * Returns "" when ctx is null. Otherwise it joins localized labels in the fixed order open,
     * supervision, tamper, low battery. Example: an open zone with a low battery gives the open
     * string, then ", ", then the low-battery string.
     */
    public String getTroublesAsString(Context ctx) {
        ArrayList<String> strTroblemList = new ArrayList<>();
        Resources resources = ctx != null ? ctx.getResources() : null;
        if (resources == null) {
            return "";
        }
        if (isState) {
            strTroblemList.add(resources.getString(R.string.open));
        }

        if (supervisionAlarm) {
            strTroblemList.add(resources.getString(R.string.supervision_alarm));
        }

        if (tamperAlarm) {
            strTroblemList.add(resources.getString(R.string.trouble_tamper_alarm));
        }
        if (batteryLow) {
            strTroblemList.add(resources.getString(R.string.trouble_low_battery));
        }

        StringBuilder strbTroubleList = new StringBuilder();

        for (String troble : strTroblemList) {
            // The separator goes only before the second and later labels, so one trouble gives no
            // comma and none gives "".
            if (strbTroubleList.length() > 0) {
                strbTroubleList.append(", ");
            }
            strbTroubleList.append(troble);
        }

        return strbTroubleList.toString();
    }

    /**
     * Unlike getTroubleIfExist, this adds every matching label, in the order supervision, battery,
     * tamper, and returns true if at least one was added.
     */
    public boolean isTroubleExist(ArrayList<String> arrZonesTroubles) {
        boolean result = false;
        if (isSupervisionAlarm()) {
            arrZonesTroubles.add("Supervision");
            result = true;
        }
        if (isBatteryLow()) {
            arrZonesTroubles.add("Battery low");
            result = true;
        }
        if (isTamperAlarm()) {
            arrZonesTroubles.add("Tamper alarm");
            result = true;
        }
        return result;
    }

    /**
     * Synchronized on this zone, so two bypass requests for the same instance run one after the
     * other. It requests the opposite of the current bypass value and returns true whenever the
     * status check gives 200, even if the reply body fails to parse and the fields stay unchanged.
     */
    public synchronized boolean bypassInServer(String ipAddr, String dnsUrl) {
        AreaWebService 	areaWebService 	= AreaWebService.getInstance();
        int[] bRC = new int[2];
        // bRC is passed as an array so setZone can hand back a code in it; element 0 is the value
        // compared with 200 below.
        String		response 	= areaWebService.setZone(!isBypass(), "" + id, bRC);
        Log.d("bypassInServer", response);
        if (bRC[0] == 200) {
            JSONObject statusJson = null;
            try {
                statusJson = new JSONObject(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PanelModel panelModel = UserSession.getInstance().getCurrentPanel();
            // Re-parsing resets areasIds and re-registers the zone with the current panel's areas.
            // When there is no current panel, the reply is skipped but true is still returned.
            if(statusJson!=null&&panelModel!=null) convertStatusToZone(statusJson, panelModel.getAreas());
            return true;
        }
        return false;
    }

    /**
     * Names come out in the panel's area order, not in areasIds order. An id that matches no area
     * adds nothing, and a repeated id repeats its area name. Returns "" when there is no current
     * panel or no id list.
     */
    public String getAreasNamesByIds() {
        if (UserSession.getInstance().getCurrentPanel() != null && areasIds != null) {
            StringBuilder strbNames = new StringBuilder();
            for (AreaModel area : UserSession.getInstance().getCurrentPanel().getAreas()) {
                for (int id : areasIds) {
                    if (area.getId() == id) {
                        if (strbNames.length() > 0) {
                            strbNames.append(", ");
                        }
                        strbNames.append(area.getName());
                    }
                }
            }
            return strbNames.toString();
        }
        return "";
    }

    /**
     * Only keys that are present are applied; all other fields keep their values. A JSONException
     * stops parsing at the failing key, leaving earlier fields set. Area ids and the area lists
     * are not touched.
     */
    void convertConfigToZones(JSONObject objectZone) {
        JSONObject objConfig = objectZone;
        try {
            if (objConfig.has("id")) {
                setId(objConfig.getInt("id"));
            }
            if (objConfig.has("name")) {
                setName(objConfig.getString("name"));
            }
            if (objConfig.has("area")) {
                setArea(objConfig.getString("area"));
            }


            if (objConfig.has("device")) {
                setDevice(objConfig.getString("device"));
            }
            if (objConfig.has("active")) {
                setActive(objConfig.getBoolean("active"));
            }
            if (objConfig.has("serial")) {
                setSerial(objConfig.getDouble("serial"));
            }
            if (objConfig.has("type")) {
                setType(objConfig.getInt("type"));
            }

            if (objConfig.has("rssi_bars")) {
                setRssiBars(objConfig.getInt("rssi_bars"));
            }
            if (objConfig.has("rssi_unit")) {
                setRssiUnit(objConfig.getString("rssi_unit"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void convertStatusToZone(JSONObject objStatus, ArrayList<AreaModel> arrArea) {
        // Reset before parsing, so a status without "areas" leaves the zone with an empty id list
        // rather than its old one.
        areasIds = new ArrayList<>();
        try {
            // Keys are applied in this fixed order. A JSONException on any key skips every key
            // after it, and the zone keeps the values set before the failure.
            if (objStatus.has("permanent_chime")) {
                setPermanentChime(objStatus.getBoolean("permanent_chime"));
            }
            if (objStatus.has("stay_mode_zone")) {
                setStayModeZone(objStatus.getBoolean("stay_mode_zone"));
            }
            if (objStatus.has("name")) {
                setName(objStatus.getString("name"));
            }
            if (objStatus.has("battery_low")) {
                setBatteryLow(objStatus.getBoolean("battery_low"));
            }
            if (objStatus.has("supervision_alarm")) {
                setSupervisionAlarm(objStatus.getBoolean("supervision_alarm"));
            }

            if (objStatus.has("device")) {
                setDevice(objStatus.getString("device"));
            }

            if (objStatus.has("state")) {
                setState(objStatus.getBoolean("state"));
            }
            if (objStatus.has("work_mode")) {
                setWorkMode(objStatus.getInt("work_mode"));
            }
            if (objStatus.has("sensor_watch_alarm")) {
                setSensorWatchAlarm(objStatus.getBoolean("sensor_watch_alarm"));
            }
            if (objStatus.has("tamper_alarm")) {
                setTamperAlarm(objStatus.getBoolean("tamper_alarm"));
            }
            if (objStatus.has("id")) {
                // The id is set here, before the area loop below, so the zone is registered with
                // areas under the id from this status.
                setId(objStatus.getInt("id"));
            }
            if (objStatus.has("bypass")) {
                setBypass(objStatus.getBoolean("bypass"));
            }
            if (objStatus.has("active")) {
                setActive(objStatus.getBoolean("active"));
            }
            if (objStatus.has("chime")) {
                setChime(objStatus.getBoolean("chime"));
            }
            if (objStatus.has("type")) {
                setType(objStatus.getInt("type"));
            }
            if (objStatus.has("zone_24H_alarm")) {
                setZone24HAlarm(objStatus.getBoolean("zone_24H_alarm"));
            }
            if (objStatus.has("link_type")) {
                setLinkType(objStatus.getInt("link_type"));
            }

            if (objStatus.has("areas")) {
                JSONArray arrJsoAreas = objStatus.getJSONArray("areas");
                for (int i = 0; i < arrJsoAreas.length(); i++) {
                    // Each id is stored even when no matching AreaModel exists in arrArea.
                    areasIds.add(arrJsoAreas.getInt(i));
                    // register this zone with every matching area that doesn't list it yet
                    for (AreaModel area : arrArea) {
                        // Null entries are skipped. The zone is added only when the area already
                        // has a zone list and indexOf finds no equal zone in it, so repeated
                        // status updates do not add duplicates.
                        if (area != null && area.getId() == arrJsoAreas.getInt(i)) {
                            if (area.getZones() != null) {
                                int index = area.getZones().indexOf(this);
                                if (index == -1)
                                    area.addZone(this);
                            }
                        }
                    }

                }

            }

            if (objStatus.has("campir")) {
                setCampir(objStatus.getBoolean("campir"));
            }

            if (objStatus.has("canBypass")) {
                setCanBypass(objStatus.getBoolean("canBypass"));
            }

            if (objStatus.has("rssi")) {
                setRssi(objStatus.getInt("rssi"));
            }
            if (objStatus.has("rssi_bars")) {
                setRssiBars(objStatus.getInt("rssi_bars"));
            }
            if (objStatus.has("rssi_unit")) {
                setRssiUnit(objStatus.getString("rssi_unit"));
            }
            if (objStatus.has("temperature")) {
                setTemperature(objStatus.getInt("temperature"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    /**
     * The prefix is joined with the current panel's MAC key, so each panel gets its own stored
     * configuration key. A current panel must be set before calling this.
     */
    static String getZoneConfigKey() {
        return "ZoneConfigkey" + UserSession.getInstance().getCurrentPanel().getKeyMac();
    }

    /**
     * Same pattern as getZoneConfigKey with a different prefix, so the two keys for one panel
     * never collide.
     */
    public static String getAllConfigKey() {
        return "allConfigKeyPref" + UserSession.getInstance().getCurrentPanel().getKeyMac();
    }

    public static int getSelectedZone() {
        return selectedZone;
    }

    public static void setSelectedZone(int selectedZone) {
        ZoneModel.selectedZone = selectedZone;
    }

    public String getLastCameraType() {
        return lastCameraType;
    }

    public void setLastCameraType(String lastCameraType) {
        this.lastCameraType = lastCameraType;
    }

    /**
     * Returns null when no "rssi_bars" value has been parsed by either conversion method.
     */
    public Integer getRssiBars() {
        return rssiBars;
    }

    public void setRssiBars(int rssiBars) {
        this.rssiBars = rssiBars;
    }

    public String getRssiUnit() {
        return rssiUnit;
    }

    public void setRssiUnit(String rssiUnit) {
        this.rssiUnit = rssiUnit;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }
}
