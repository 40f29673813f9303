/*
 * Gson model of an Ethernet configuration. Every property is a private val, so Gson fills it by
 * reflection but no code outside the class can read it. A missing boolean key stays false, a
 * missing string stays null and a missing port stays 0.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class EthernetConfig{
    @SerializedName("id")
    private val id: String? = null

    @SerializedName("enabled")
    private val enabled: Boolean = false

    @SerializedName("dhcp")
    private val dhcp: Boolean = false

    @SerializedName("static_ip")
    private val staticIp: String? = null

    @SerializedName("subnet_mask")
    private val subnetMask: String? = null

    @SerializedName("gateway")
    private val gateway: String? = null

    @SerializedName("dns_server")
    private val dnsServer: String? = null

    @SerializedName("remote_control_port")
    private val remoteControlPort: Int = 0
}
