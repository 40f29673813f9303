/*
 * Reports an outcome as a success flag plus an optional response and an optional error, both null
 * by default.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.MessageResponse

data class EventChangePasswordDone(
    val success: Boolean,
    val response: MessageResponse? = null,
    val error: Throwable? = null
)
