/*
 * Gson request body that sends a lock's serial, as a string, under the key serial.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class AddLockRequest(
    @SerializedName("serial")
    val serial: String? = null
)
