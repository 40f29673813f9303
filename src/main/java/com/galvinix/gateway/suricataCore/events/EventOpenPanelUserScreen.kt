package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

/**
 * Event payload holding the panel user item for its screen, which may be null.
 */
data class EventOpenPanelUserScreen(val item:PanelUser?)
