/*
 * Holds the Wi-Fi module status that PanelCommApi.getWifiInfo returns, parsed by Gson from
 * snake_case JSON keys.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WifiInfo {
    @SerializedName("id")
    @Expose
    public String id;
    @SerializedName("ip")
    @Expose
    public String ip;
    @SerializedName("ssid")
    @Expose
    public String ssid;
    @SerializedName("mac")
    @Expose
    public String mac;
    /**
     * A primitive int, so a missing rssi key parses as 0 rather than null.
     */
    @SerializedName("rssi")
    @Expose
    public int rssi;
    @SerializedName("mask")
    @Expose
    public String mask;
    @SerializedName("gateway")
    @Expose
    public String gateway;
    @SerializedName("dns")
    @Expose
    public String dns;
}
