/*
 * Fields shared by the device kinds the server reports: identity, hardware and software versions,
 * an on or off state, signal strength, DECT addressing, and battery and tamper flags. The class is
 * abstract, so only subclasses such as ExtenderModel, RepeaterModel, Keypad and Output are
 * instantiated.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public abstract class BaseDevice {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("device_id")
    public int deviceId;

    @SerializedName("hardware_version")
    public String hardwareVersion;

    @SerializedName("software_version")
    public String softwareVersion;

    @SerializedName("state")
    public boolean state;

    @SerializedName("rssi")
    public int rssi;

    @SerializedName("dect_id")
    public DectId dectId;

    @SerializedName("battery_low")
    public boolean batteryLow;

    @SerializedName("tamper_alarm")
    public boolean tamperAlarm;

    @SerializedName("type")
    public int type;

    /**
     * No JSON key is named here; subclass constructors assign it, with ExtenderModel setting 9 and
     * RepeaterModel setting 4, and it is separate from the server's type field.
     */
    public int deviceType;
}
