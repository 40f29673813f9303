/*
 * Read-only Gson model of cellular modem status. Gson fills the public vals by reflection through
 * the no-arg constructor, so missing keys keep their initial values: null for the strings and 0
 * for rssi and status.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class GsmInfo{

    @SerializedName("id")
    val id: String? = null

    @SerializedName("gateway")
    val gateway: String? = null

    @SerializedName("net")
    val net: String? = null

    @SerializedName("band")
    val band: String? = null

    @SerializedName("provider")
    val provider: String? = null

    /**
     * Holds the raw integer from the JSON; no unit or range is applied here.
     */
    @SerializedName("rssi")
    val rssi: Int = 0

    @SerializedName("mask")
    val mask: String? = null

    @SerializedName("dns")
    val dns: String? = null

    @SerializedName("ip")
    val ip: String? = null

    @SerializedName("imei")
    val imei: String? = null

    @SerializedName("status_desc")
    val statusDesc: String? = null

    /**
     * A missing key also gives 0, so a status of 0 cannot be told apart from an absent one;
     * statusDesc is mapped from its own key.
     */
    @SerializedName("status")
    val status: Int = 0

    @SerializedName("module_hw")
    val moduleHw: String? = null
}
