/*
 * Wraps one non-null Zone; equality and hashCode follow that Zone's own.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Zone

data class EventBypassRequest(
    val zone: Zone
)
