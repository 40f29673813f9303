/*
 * Pairs a PanelUser with an error that stays null unless supplied.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

data class EventAddPanelUserDone(
    val user: PanelUser,
    val error: Throwable? = null
)
