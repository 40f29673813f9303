package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Output

/**
 * Event fired when setting a new output state provided by the user has finished.
 *
 * @param error Included if setting the state failed, otherwise null.
 */
data class EventToggleOutputDone(val output: Output, val error: Throwable? = null)
