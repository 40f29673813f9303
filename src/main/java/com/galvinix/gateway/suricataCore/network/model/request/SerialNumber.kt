/*
 * Gson request body carrying a numeric serial, unlike AddLockRequest, which sends the serial as a
 * string.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class SerialNumber(
    @SerializedName("serial")
    val serial: Int? = null
)
