/*
 * Says whether the panel is connected, and over which interface, as a nullable integer code.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class PanelConnectionState {
    @SerializedName("connected")
    public boolean connected;

    @SerializedName("interface")
    public Integer interfaced;
}
