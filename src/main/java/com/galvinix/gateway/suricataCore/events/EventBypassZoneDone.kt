/*
 * Pairs a Zone with an error that defaults to null when omitted.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Zone

data class EventBypassZoneDone(
    val zone: Zone,
    val error: Throwable? = null
)
