/*
 * Gson request body holding a single lock_id string, which defaults to null.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class AcceptAccessRequest (
    @SerializedName("lock_id")
    val lockId: String? = null
)
