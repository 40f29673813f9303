/*
 * Keypad device: BaseDevice plus active, missing, signal bars and signal unit fields.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class Keypad extends BaseDevice {
    @SerializedName("active")
    public boolean isActive;

    @SerializedName("rssi_bars")
    public int rssi_bars;

    @SerializedName("rssi_unit")
    public String rssiUnit;

    @SerializedName("missing")
    public boolean isMissing;

    /**
     * Sets only id and name, so deviceType stays 0, unlike in ExtenderModel and RepeaterModel.
     */
    public Keypad(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
