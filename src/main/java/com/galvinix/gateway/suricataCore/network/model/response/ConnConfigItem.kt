/*
 * Holds one connection entry (id, ssid, password and security code) in private fields that Gson
 * sets by reflection.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class ConnConfigItem {
    @SerializedName("id")
    private val id = 0

    @SerializedName("ssid")
    private val ssid: String? = null

    @SerializedName("password")
    private val password: String? = null

    @SerializedName("security")
    private val security = 0
}
