/*
 * Holds a nullable MAC string and an integer serial that has no default, so callers must pass it.
 */
package com.galvinix.gateway.suricataCore.events

data class EventAddLock(
    val mac: String?,
    val serial: Int
)
