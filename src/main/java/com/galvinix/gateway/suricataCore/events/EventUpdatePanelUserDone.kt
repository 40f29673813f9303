/*
 * Event data holding a PanelUser and an optional Throwable that defaults to null.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

data class EventUpdatePanelUserDone(
    val user: PanelUser,
    val error: Throwable? = null
)
