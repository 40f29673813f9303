/*
 * Wraps one nullable MAC string; two instances are equal when their MACs match.
 */
package com.galvinix.gateway.suricataCore.events

data class EventAddLockDone(
    val mac: String?
)
