package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * A smart device registered on a panel, as POST /iot/{panel_id}/ sends and returns it.
 */
data class IotDevice(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("type")
    val type: String? = null,
    @SerializedName("mac")
    val mac: String? = null,
    @SerializedName("uid")
    val uid: String? = null,
    @SerializedName("online")
    val isOnline: Boolean? = null
)
