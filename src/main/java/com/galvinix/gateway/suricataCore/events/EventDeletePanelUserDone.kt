/*
 * Pairs a required PanelUser with a Throwable that defaults to null when the caller omits it.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

data class EventDeletePanelUserDone(val user: PanelUser, val error: Throwable? = null)
