/*
 * Reports a success flag plus an optional Throwable, which defaults to null when omitted.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRecoverPassDone(
    val success: Boolean,
    val error: Throwable? = null
)
