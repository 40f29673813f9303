/*
 * Cellular modem status: IMEI, a numeric status with its description, signal strength, band,
 * network and provider names, module hardware, and IP, mask, DNS and gateway strings.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class GsmInfo {
    @SerializedName("id")
    public String id;

    @SerializedName("imei")
    public String imei;

    @SerializedName("status_desc")
    public String statusDesc;

    /**
     * rssi and status are primitive ints, so a missing key reads as 0 and cannot be told apart
     * from a reported 0.
     */
    @SerializedName("rssi")
    public int rssi;

    @SerializedName("status")
    public int status;

    @SerializedName("band")
    public String band;

    @SerializedName("ip")
    public String ip;

    @SerializedName("net")
    public String net;

    @SerializedName("provider")
    public String provider;

    @SerializedName("module_hw")
    public String moduleHw;

    @SerializedName("mask")
    public String mask;

    @SerializedName("dns")
    public String dns;

    @SerializedName("gateway")
    public String gateway;
}
