/*
 * Event data pairing a user id string with an Output; both are required.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Output

data class EventUpdateOutputRequest(
    val userId: String,
    val output: Output
)
