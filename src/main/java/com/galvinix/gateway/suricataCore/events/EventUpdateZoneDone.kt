/*
 * Event data holding a Zone and an optional Throwable that defaults to null.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Zone

data class EventUpdateZoneDone(
    val zone: Zone,
    val error: Throwable? = null
)
