/*
 * Holds a wireless voice-box device's signal, battery, missing and area data, parsed by Gson on
 * top of the inherited device fields.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VoiceBoxModel extends BaseDevice {

    @SerializedName("rssi_bars")
    public int rssiBars;
    @SerializedName("rssi_unit")
    public String rssiUnit;
    @SerializedName("battery")
    public int battery;
    @SerializedName("missing")
    public boolean isMissing;
    @SerializedName("areas")
    public List<Integer> areas;
    @SerializedName("trouble_alarm")
    public boolean troubleAlarm;

    /**
     * Gson calls this no-arg constructor, so every parsed instance starts with deviceType 5 before
     * JSON values are written.
     */
    public VoiceBoxModel() {
        this.deviceType = 5;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
