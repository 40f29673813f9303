package com.galvinix.gateway.suricataCore.events

/**
 * Event fired indicating a sign-up result is available.
 */
data class EventSignUpDone(val success: Boolean, val error: Throwable? = null)
