/*
 * Holds the state of one keypad device. It is filled either by Gson through the serialized field
 * names or by convertStatusToKeypad from a status JSONObject. Shared device fields such as id,
 * rssi, tamperAlarm, batteryLow, name, type and deviceId live in BaseDevice. Trouble is derived
 * from four conditions: missing, tamper alarm, low battery and not active. isTroubleExist()
 * reports it as a boolean, getTroublesAsString joins the localized labels with ", ", and
 * isTroubleExist(list, context) appends the same labels to a caller's list. Both constructors set
 * deviceType to 3.
 */
package com.galvinix.gatewaymobile.models;

import android.content.Context;
import android.content.res.Resources;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.network.model.response.BaseDevice;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class KeypadModel extends BaseDevice {

    /**
     * Left at the Java default of false, this counts as the "inactive" trouble. A keypad built by
     * the no-arg constructor, or parsed from JSON without "active", therefore reports trouble
     * until it is set true.
     */
    @SerializedName("active")
    private boolean                     isActive;

    @SerializedName("missing")
    private boolean                     isMissing;

    @SerializedName("temperature")
    private int temperature;


    @SerializedName("rssi_unit")
    private String rssiUnit;

    /**
     * Boxed, so it stays null when no "rssi_bars" value was supplied; callers that unbox
     * getRssiBars must allow for null.
     */
    @SerializedName("rssi_bars")
    private Integer rssiBars;

    /**
     * Sets only these fields plus deviceType; name, type, deviceId, rssiBars, rssiUnit and
     * temperature keep their defaults.
     */
    public KeypadModel(int id, boolean active, boolean missing, boolean tamper_alarm, int rssi, boolean battery_low) {
        this.deviceType = 3;
        this.id = id;
        this.isActive = active;
        this.isMissing= missing;
        this.tamperAlarm = tamper_alarm;
        this.rssi = rssi;
        this.batteryLow = battery_low;

    }

    /**
     * Every flag stays at its default, so isActive is false and isTroubleExist() returns true
     * until active is set.
     */
    KeypadModel() {
        this.deviceType = 3;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public boolean isMissing() {
        return isMissing;
    }

    public void setMissing(boolean missing) {
        isMissing = missing;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public boolean isTamperAlarm() {
        return tamperAlarm;
    }

    public void setTamperAlarm(boolean tamper_alarm) {
        this.tamperAlarm = tamper_alarm;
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

    public boolean isBatteryLow() {
        return batteryLow;
    }

    public void setBatteryLow(boolean batteryLow) {
        this.batteryLow = batteryLow;
    }

    /**
     * True if any one of the four conditions holds, e.g. active=true, missing=false, tamper=false
     * and batteryLow=true gives true.
     */
    public boolean isTroubleExist() {
        return isMissing || !isActive ||
                tamperAlarm || batteryLow;
    }

    /**
     * Labels are added in a fixed order: missing, tamper, low battery, inactive. A null context
     * returns "", which is the same result as no trouble at all. Example: missing and inactive
     * give "<missing label>, <inactive label>".
     */
    public String getTroublesAsString(Context context) {
        ArrayList<String> arrayList = new ArrayList<>();
        Resources res = context != null ? context.getResources() : null;
        if (res == null) {
            return "";
        }

        if (isMissing )
            arrayList.add(res.getString(R.string.trouble_missing));

        if (tamperAlarm )
            arrayList.add(res.getString(R.string.trouble_tamper_alarm));

        if (batteryLow)
            arrayList.add(res.getString(R.string.trouble_low_battery));

        if (!isActive )
            arrayList.add(res.getString(R.string.trouble_inactive));

        StringBuilder resultBuilder = new StringBuilder();

        for (String element : arrayList) {
            // The separator goes only before the second and later labels, so there is no leading
            // or trailing comma.
            if (resultBuilder.length() > 0) {
                resultBuilder.append(", ");
            }
            resultBuilder.append(element);
        }
        return resultBuilder.toString();
    }

    /**
     * Appends to the caller's list without clearing it. With a null context it returns false and
     * adds nothing, even when isTroubleExist() would be true. The list is touched only when some
     * flag is set.
     */
    public boolean isTroubleExist(ArrayList<String> troubles, Context context) {
        Resources res = context != null ? context.getResources() : null;
        if (res == null)
            return false;

        boolean isExist = false;
        if (isMissing() )
        {
            troubles.add(res.getString(R.string.trouble_missing));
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

        if (!isActive() )  {
            troubles.add(res.getString(R.string.trouble_inactive));
            isExist = true;
        }

        return isExist;
    }

    /**
     * Only keys present in the object overwrite fields; absent keys keep their current values. A
     * value of the wrong type makes its getter throw, and every key after it is then skipped while
     * earlier ones stay applied.
     */
    void convertStatusToKeypad(JSONObject status) {
        try {
            if (status.has("name")) {
                this.name = status.getString("name");
            }

            if (status.has("battery_low")) {
                this.setBatteryLow(status.getBoolean("battery_low"));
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

            if (status.has("rssi")) {
                this.setRssi(status.getInt("rssi"));
            }

            if (status.has("missing")) {
                this.setMissing(status.getBoolean("missing"));
            }

            if (status.has("active")) {
                this.setActive(status.getBoolean("active"));
            }

            if (status.has("rssi_bars")) {
                this.setRssiBars(status.getInt("rssi_bars"));
            }

            if (status.has("rssi_unit")) {
                this.setRssiUnit(status.getString("rssi_unit"));
            }

            if (status.has("temperature")) {
                this.setTemperature(status.getInt("temperature"));
            }


        } catch (JSONException e) {
            // The error is only printed; the method returns normally with the partial update in
            // place.
            e.printStackTrace();
        }
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTemperature() {
        return temperature;
    }

    public void setTemperature(int temperature) {
        this.temperature = temperature;
    }
}
