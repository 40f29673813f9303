/*
 * Read-only Gson model of Ethernet interface addresses. The @Expose marks only matter when the
 * Gson instance is built to exclude fields without them; otherwise the SerializedName keys alone
 * drive the mapping.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EthernetInfo {

    @SerializedName("id")
    @Expose
    val id: String? = null
    @SerializedName("gateway")
    @Expose
    val gateway: String? = null
    @SerializedName("mask")
    @Expose
    val mask: String? = null
    @SerializedName("ip")
    @Expose
    val ip: String? = null
    @SerializedName("mac")
    @Expose
    val mac: String? = null

}
