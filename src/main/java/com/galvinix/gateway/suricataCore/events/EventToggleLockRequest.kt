package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Output

/**
 * Event indicating that a user has clicked on lock and they'd like to toggle the state.
 */
data class EventToggleLockRequest(val output: Output)
