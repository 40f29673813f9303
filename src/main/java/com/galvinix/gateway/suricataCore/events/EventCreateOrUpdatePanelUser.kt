/*
 * Bundles a user code string with a PanelUser record in one immutable value.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

data class EventCreateOrUpdatePanelUser(val userCode: String, val user: PanelUser)
