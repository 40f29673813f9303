/*
 * Output device that extends BaseDevice with a chime mode and timer plus silent and monitor-alarm
 * flags.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class Output extends BaseDevice {
    @SerializedName("chime_mode")
    public int chimeMode;

    @SerializedName("silent")
    public boolean silent;

    @SerializedName("monitor_alarm")
    public boolean monitorAlarm;

    @SerializedName("chime_timer")
    public int chimeTimer;

    /**
     * Sets only id and name; deviceType stays 0 because no constructor here assigns it.
     */
    public Output(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
