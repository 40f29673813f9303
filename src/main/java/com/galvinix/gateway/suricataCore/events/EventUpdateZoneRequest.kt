/*
 * Event data pairing a user id string with a Zone; both are required.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Zone

data class EventUpdateZoneRequest(
    val userId: String,
    val zone: Zone
)
