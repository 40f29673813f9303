/*
 * Replaces the zone whose id is zoneId with the given one in place; with no match or no panel data
 * the list stays unchanged.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Zone

internal class ReplaceZoneById(private val zoneId: Int) : (Zone) -> Unit {
    override fun invoke(zone: Zone) {
        val index = currentPanelData()?.zones?.indexOfFirst { it.id == zoneId }
        if (index != null && index != -1) {
            // Removing and then inserting at the same index keeps the neighbours in order, e.g. a
            // match at 3 stays at 3.
            currentPanelData()?.zones?.removeAt(index)
            currentPanelData()?.zones?.add(index, zone)
        }
    }
}
