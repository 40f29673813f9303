package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Output

/**
 * Event fired when setting a new output state provided by the user did not succeed.
 */
data class EventToggleOutputFailed(val output: Output)
