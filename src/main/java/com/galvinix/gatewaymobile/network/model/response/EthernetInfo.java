/*
 * Live Ethernet addressing, namely id, IP, mask, gateway and MAC, all as strings. @Expose marks
 * every field for Gson setups that include only exposed fields.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EthernetInfo {
    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("ip")
    @Expose
    public String ip;

    @SerializedName("mask")
    @Expose
    public String mask;

    @SerializedName("gateway")
    @Expose
    public String gateway;

    @SerializedName("mac")
    @Expose
    public String mac;
}
