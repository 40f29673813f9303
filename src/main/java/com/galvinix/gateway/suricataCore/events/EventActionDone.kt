/*
 * Generic result holder: the event plus optional data and error, both defaulting to null.
 */
package com.galvinix.gateway.suricataCore.events

data class EventActionDone<EVENT, DATA>(
    val event: EVENT,
    val data: DATA? = null,
    val error: Throwable? = null
)
