/*
 * Event data holding an Output and an optional Throwable that defaults to null.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Output

data class EventUpdateOutputDone(
    val output: Output,
    val error: Throwable? = null
)
