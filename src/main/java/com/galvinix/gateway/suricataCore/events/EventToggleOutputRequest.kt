/*
 * Immutable message carrying a single Output; as a data class it compares by value.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Output

data class EventToggleOutputRequest(val output: Output)
