/*
 * Holds only an optional error that is null by default, so it can be constructed with no
 * arguments.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteIpCameraDone(val error: Throwable? = null)
