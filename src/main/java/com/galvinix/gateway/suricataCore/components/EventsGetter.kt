/*
 * Returns the current panel's cached event list as it is, or null without current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Event

internal object EventsGetter : () -> ArrayList<Event>? {
  override fun invoke(): ArrayList<Event>? {
    return currentPanelData()?.events
  }
}
