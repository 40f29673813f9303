/*
 * Wraps a Panel reference that may be null, so a holder can carry no panel.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Panel

data class EventDeletePanel(val panel: Panel?)
