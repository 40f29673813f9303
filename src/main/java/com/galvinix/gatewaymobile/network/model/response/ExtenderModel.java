/*
 * Extender device: BaseDevice plus battery level, signal bars and unit, and missing and trouble
 * flags.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class ExtenderModel extends BaseDevice {
    @SerializedName("battery")
    public int battery;

    @SerializedName("rssi_bars")
    public int rssiBars;

    @SerializedName("rssi_unit")
    public String rssiUnit;

    @SerializedName("missing")
    public boolean isMissing;

    @SerializedName("trouble_alarm")
    public boolean troubleAlarm;

    /**
     * Gson calls a no-arg constructor when one exists, so both deserialized and locally built
     * extenders get deviceType 9.
     */
    public ExtenderModel() {
        this.deviceType = 9;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
