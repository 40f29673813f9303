/*
 * Carries an optional detail text from a reply, null by default.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class MessageResponse(
    @SerializedName("detail")
    val detail: String? = null
)
