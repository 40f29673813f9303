/*
 * Finds an event's area by using the event's requestData as the key into the current panel's area
 * map, which AddAreasToMap fills; null when nothing matches or there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Area

internal class FindAreaForEvent(private val event: EventRequestData) : () -> Area? {

    override fun invoke(): Area? {
        return currentPanelData()?.areasMap?.get(event.requestData)
    }
}
