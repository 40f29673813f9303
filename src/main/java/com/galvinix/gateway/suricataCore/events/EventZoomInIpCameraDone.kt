/*
 * Event data holding only an optional Throwable, which is null when omitted.
 */
package com.galvinix.gateway.suricataCore.events

data class EventZoomInIpCameraDone(
    val error: Throwable? = null
)
