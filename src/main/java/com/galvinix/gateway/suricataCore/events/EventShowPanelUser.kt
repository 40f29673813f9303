package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

/**
 * Event that triggers showing the given panel user.
 */
data class EventShowPanelUser(val panelUser: PanelUser)
