package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Panel

/**
 * Simple event used to indicate that a new panel has been selected.
 */
data class EventSelectedPanel(val panel: Panel?)
