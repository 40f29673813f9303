/*
 * Holds a Wi-Fi interface's DNS, gateway, id, IP, MAC, mask, signal strength and SSID as Gson maps
 * them. Each field carries @Expose, so it stays included even when Gson is set to skip fields
 * without that annotation. Setters are private, so the values are read-only outside the class.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class WifiInfo {
    @Expose
    @SerializedName("dns")
    var dns: String? = null
        private set

    @Expose
    @SerializedName("gateway")
    var gateway: String? = null
        private set

    @Expose
    @SerializedName("id")
    var id: String? = null
        private set

    @Expose
    @SerializedName("ip")
    var ip: String? = null
        private set

    @Expose
    @SerializedName("mac")
    var mac: String? = null
        private set

    @Expose
    @SerializedName("mask")
    var mask: String? = null
        private set

    @Expose
    @SerializedName("rssi")
    var rssi: Int = 0
        private set

    @Expose
    @SerializedName("ssid")
    var ssid: String? = null
        private set
}
