/*
 * Carries the single panic alarm flag from a Gson-parsed response.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class PanicResponse(
    @SerializedName("panic_alarm")
    val panicAlarm: Boolean
)
