/*
 * Holds one zone's settings and alarm state, parsed by Gson on top of the inherited id and name
 * fields.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Zone extends BaseDevice {
    @SerializedName("areas")
    public List<Integer> areas;
    @SerializedName("device")
    public String device;
    @SerializedName("chime")
    public boolean chime;
    @SerializedName("bypass")
    public boolean bypass;
    @SerializedName("work_mode")
    public int workMode;
    @SerializedName("arm_entry_delay")
    public int armEntryDelay;
    @SerializedName("stay_mode_zone")
    public boolean stayModeZone;
    @SerializedName("zone_24H_alarm")
    public boolean zone24HAlarm;
    @SerializedName("active")
    public boolean active;
    @SerializedName("supervision_alarm")
    public boolean supervisionAlarm;
    @SerializedName("sensor_watch_alarm")
    public boolean sensorWatchAlarm;
    @SerializedName("stay_entry_delay")
    public int stayEntryDelay;
    @SerializedName("permanent_chime")
    public boolean permanentChime;

    /**
     * With no no-arg constructor, Gson builds parsed zones without running this constructor or any
     * field initializer, so unset lists such as areas stay null; this constructor only serves code
     * that creates zones by hand.
     */
    public Zone(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
