/*
 * Area as read from JSON: its identity, its arm state as a raw string, both exit delays, and its
 * readiness and alarm flags. Any field the JSON leaves out keeps its Java default of null, 0 or
 * false.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class Area {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("exit_delay")
    public int exitDelay;

    @SerializedName("state")
    public String state;

    @SerializedName("stay_exit_delay")
    public int stayExitDelay;

    @SerializedName("ready_to_arm")
    public boolean readyToArm;

    @SerializedName("ready_to_stay")
    public boolean readyToStay;

    @SerializedName("zone_alarm")
    public boolean zoneAlarm;

    @SerializedName("zone24H_alarm")
    public boolean zone24HAlarm;

    /**
     * Builds an area locally from id, name and the two delays only, so state stays null and every
     * readiness and alarm flag stays false.
     */
    public Area(int id, String name, int exitDelay, int stayExitDelay) {
        this.id = id;
        this.name = name;
        this.exitDelay = exitDelay;
        this.stayExitDelay = stayExitDelay;
    }
}
