/*
 * Pairs a required string code with a PanelUser that may be null; both take part in equality.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

data class EventDeletePanelUser(val userCode: String, val user: PanelUser?)
