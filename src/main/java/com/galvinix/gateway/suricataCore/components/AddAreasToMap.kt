/*
 * Stores each given area in the current panel's area map under its id, replacing any entry with
 * the same id; nothing is stored when there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Area

object AddAreasToMap : (List<Area>) -> Unit {
    override fun invoke(areas: List<Area>) {
        areas.forEach { area ->
            currentPanelData()?.areasMap?.put(area.id, area)
        }
    }
}
