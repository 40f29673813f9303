/*
 * Holds a connected flag and the Integer under the JSON key "interface"; the field is named
 * interfaced because interface is a Java keyword.
 */
package com.galvinix.gateway.suricataCore.network.model.response;

import com.google.gson.annotations.SerializedName;

public class PanelConnectionState {

    @SerializedName("connected")
    public boolean connected;

    @SerializedName("interface")
    public Integer interfaced;
}
