/*
 * Represents one output device, filled by Gson or by two JSON parsers. convertConfigToOutput reads
 * a small config subset (id, name, active, RSSI bars and unit), while convertStatusToOutput reads
 * the full status. updateOutputServer toggles the output: it asks AreaWebService for the opposite
 * of the current state. On HTTP 200 it feeds the returned body through convertStatusToOutput;
 * otherwise it copies a server "message" into the caller's array. Trouble comes from monitor
 * alarm, tamper alarm and low battery, and unlike the keypad, active plays no part.
 */
package com.galvinix.gatewaymobile.models;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import com.galvinix.gateway.suricataCore.network.model.response.IotDevice;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.network.model.response.BaseDevice;
import com.galvinix.gatewaymobile.server.AreaWebService;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OutputModel extends BaseDevice {

    /**
     * UI flag that no JSON parser in this class reads or writes; it changes only through
     * setIsProgressBarShow.
     */
    private boolean isProgressBarShow = false;

    @SerializedName("active")
    private boolean active;

    @SerializedName("chime_timer")
    private int chimeTimer;

    /**
     * Public, and written directly by convertStatusToOutput rather than through setChimeMode.
     */
    @SerializedName("chime_mode")
    public int chimeMode;

    @SerializedName("silent")
    private boolean isSilent;

    @SerializedName("monitor_alarm")
    private boolean isMonitorAlarm;

    @SerializedName("rssi_unit")
    private String rssiUnit;

    /**
     * Primitive int while its accessors use Integer: it defaults to 0 rather than null, and
     * setRssiBars(null) throws NullPointerException on unboxing.
     */
    @SerializedName("rssi_bars")
    private int rssiBars;

    @SerializedName("temperature")
    private int temperature;

    public void setIotDevice(IotDevice iotDevice) {
        this.iotDevice = iotDevice;
    }

    @SerializedName("link_type")
    private int linkType;

    /**
     * Has no serialized name and is not set by either parser; it changes only through
     * setIotDevice.
     */
    private IotDevice iotDevice;

    /**
     * Prefix concatenated with the current panel's key MAC from UserSession, so each panel gets
     * its own preference entry.
     */
    static String getOutputConfogKey() {
        return "outputsConfigKeyPref" + UserSession.getInstance().getCurrentPanel().getKeyMac();
    }

    /**
     * deviceType 0 sets this kind of device apart from KeypadModel, which uses 3.
     */
    public OutputModel() {
        this.deviceType = 0;
        Pair<String, String> deviceData = Consts.deviceTypeCodeMap.get(this.type);
    }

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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public int getChimeTimer() {
        return chimeTimer;
    }
    public void setChimeTimer(int chimeTimer) {
        this.chimeTimer = chimeTimer;
    }

    public int getChimeMode() {
        return chimeMode;
    }
    public void setChimeMode(int chimeMode) {
        this.chimeMode = chimeMode;
    }

    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public boolean isProgressBarShow() {
        return isProgressBarShow;
    }

    public void setIsProgressBarShow(boolean isProgressBarShow) {
        this.isProgressBarShow = isProgressBarShow;
    }

    public boolean isBatteryLow() {
        return batteryLow;
    }

    public void setBatteryLow(boolean batteryLow) {
        this.batteryLow = batteryLow;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isMonitorAlarm() {
        return isMonitorAlarm;
    }

    public void setMonitorAlarm(boolean monitor_alarm) {
        isMonitorAlarm = monitor_alarm;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isTamperAlarm() {
        return tamperAlarm;
    }

    public void setTamperAlarm(boolean tamperAlarm) {
        this.tamperAlarm = tamperAlarm;
    }

    /**
     * Three conditions only; active is not considered, so an inactive output with no alarms
     * reports no trouble.
     */
    public boolean isTroubleExist() {
        return isMonitorAlarm || tamperAlarm || batteryLow;
    }

    /**
     * Appends monitor alarm, tamper and low-battery labels in that order without clearing the
     * list. A null context returns false and adds nothing.
     */
    public boolean isTroubleExist(ArrayList<String> troubles, Context context) {
        Resources res = context != null ? context.getResources() : null;
        if (res == null)
            return false;

        boolean isExist = false;
        if (isMonitorAlarm() )
        {
            troubles.add(res.getString(R.string.trouble_monitor_alarm));
            isExist = true;
        }

        if (isTamperAlarm() )   {
            troubles.add(res.getString(R.string.trouble_tamper_alarm));
            isExist = true;
        }

        if (isBatteryLow())  {
            troubles.add(res.getString(R.string.trouble_low_battery));
            isExist = true;
        }
        return isExist;
    }

    /**
     * Same join rule as the keypad model, over the three output conditions; a null context yields
     * "".
     */
    public String getTroublesAsString(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        Resources res = context != null ? context.getResources() : null;
        if (res == null) {
            return "";
        }

        if (isMonitorAlarm )
            arrayList.add(res.getString(R.string.trouble_monitor_alarm));

        if (tamperAlarm )
            arrayList.add(res.getString(R.string.trouble_tamper_alarm));

        if (batteryLow)
            arrayList.add(res.getString(R.string.trouble_low_battery));

        StringBuilder resultBuilder = new StringBuilder();

        for (String element : arrayList) {
            if (resultBuilder.length() > 0) {
                resultBuilder.append(", ");
            }
            resultBuilder.append(element);
        }
        return resultBuilder.toString();
    }

    /**
     * Synchronized on this instance, so concurrent toggles of one output run one after another,
     * each reading the state the previous one left. message must have at least one slot; it is
     * written only on a non-200 reply whose body carries "message". Returns true on 200 even if
     * the body fails to parse.
     */
    public synchronized boolean updateOutputServer(String terminalCode, String areaCode, String[] message) {
        AreaWebService areaWebService = AreaWebService.getInstance();
        // Requests the opposite of the current state: if state is true, false is sent.
        boolean newState = !this.isState();
        // The web service fills this array; only slot 0 is read here, as the HTTP status.
        int[] responseCode = new int[2];
        // The id is turned into a string by concatenation, e.g. id 7 becomes "7".
        String resultData = areaWebService.updateOutput(newState, "" + this.getId(), responseCode);
        Log.d("updateOutputServer", resultData);
        if (responseCode[0] == 200) {
            try {
                JSONObject response = new JSONObject(resultData);
                // Local state follows the server's reply, not newState; if the reply has no
                // "state" key, the old state stays.
                this.convertStatusToOutput(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        // Reached only on a non-200 reply. A body that is not JSON leaves message untouched.
        try {
            JSONObject response = new JSONObject(resultData);

            if (response.has("message")) {
                message[0] = response.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads only these five keys; chime, alarm and state fields are left as they were.
     */
    public void convertConfigToOutput(JSONObject config) {
        try {
            if (config.has("id")) {
                this.setId(config.getInt("id"));
            }

            if (config.has("name")) {
                this.setName(config.getString("name"));
            }

            if (config.has("active")) {
                this.setActive(config.getBoolean("active"));
            }

            if (config.has("rssi_bars")) {
                this.setRssiBars(config.getInt("rssi_bars"));
            }

            if (config.has("rssi_unit")) {
                this.setRssiUnit(config.getString("rssi_unit"));
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same partial-update rule as the keypad parser: keys after a mistyped value are skipped. It
     * does not read "active", so that flag keeps whatever convertConfigToOutput or Gson set.
     */
    void convertStatusToOutput(JSONObject status) {
        try {
            if (status.has("chime_mode")) {
                this.chimeMode = status.getInt("chime_mode");
            }
            if (status.has("chime_timer")) {
                this.chimeTimer = status.getInt("chime_timer");
            }

            if (status.has("battery_low")) {
                this.setBatteryLow(status.getBoolean("battery_low"));
            }

            if (status.has("name")) {
                this.setName(status.getString("name"));
            }

            if (status.has("state")) {
                this.setState(status.getBoolean("state"));
            }

            if (status.has("silent")) {
                this.isSilent = status.getBoolean("silent");
            }

            if (status.has("tamper_alarm")) {
                this.setTamperAlarm(status.getBoolean("tamper_alarm"));
            }

            if (status.has("type")) {
                this.type = status.getInt("type");
            }

            if (status.has("id")) {
                this.id = status.getInt("id");
            }

            if (status.has("device_id")) {
                this.deviceId = status.getInt("device_id");
            }

            if (status.has("monitor_alarm")) {
                this.setMonitorAlarm(status.getBoolean("monitor_alarm"));
            }

            if (status.has("rssi")) {
                this.setRssi(status.getInt("rssi"));
            }

            if (status.has("rssi_bars")) {
                this.setRssiBars(status.getInt("rssi_bars"));
            }

            if (status.has("rssi_unit")) {
                this.setRssiUnit(status.getString("rssi_unit"));
            }

            if (status.has("link_type")) {
                // Goes through setLinkType; link_type is not read by convertConfigToOutput.
                this.setLinkType(status.getInt("link_type"));
            }

            if (status.has("temperature")) {
                this.setTemperature(status.getInt("temperature"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Boxes the primitive field, so this never returns null; a missing value reads as 0.
     */
    public Integer getRssiBars() {
        return rssiBars;
    }

    public void setRssiBars(Integer rssiBars) {
        this.rssiBars = rssiBars;
    }

    public String getRssiUnit() {
        return rssiUnit;
    }

    public void setRssiUnit(String rssiUnit) {
        this.rssiUnit = rssiUnit;
    }

    public IotDevice getIotDevice() {
        return iotDevice;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
