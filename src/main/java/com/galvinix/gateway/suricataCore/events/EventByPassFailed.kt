/*
 * Wraps the Zone given at construction; unlike EventBypassZoneDone it has no error field.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Zone

data class EventByPassFailed(
    val zone: Zone
)
