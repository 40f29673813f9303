/*
 * Holds only an optional error, so EventArmIpCameraDone() carries a null error.
 */
package com.galvinix.gateway.suricataCore.events

data class EventArmIpCameraDone(
    val error: Throwable? = null
)
