/*
 * Carries one Throwable that defaults to null, so it can be built with no arguments.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDisarmIpCameraDone(val error: Throwable? = null)
