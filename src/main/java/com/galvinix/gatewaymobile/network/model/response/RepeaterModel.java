/*
 * Repeater device: BaseDevice plus a supervision alarm flag, battery, temperature, and signal bars
 * and unit.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class RepeaterModel extends BaseDevice {
    @SerializedName("supervision_alarm")
    public boolean supervisionAlarm;

    @SerializedName("battery")
    public int battery;

    @SerializedName("temperature")
    public int temperature;

    @SerializedName("rssi_bars")
    public int rssiBars;

    @SerializedName("rssi_unit")
    public String rssiUnit;

    /**
     * Because this is a no-arg constructor, every instance, including those Gson builds, gets
     * deviceType 4.
     */
    public RepeaterModel() {
        this.deviceType = 4;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
