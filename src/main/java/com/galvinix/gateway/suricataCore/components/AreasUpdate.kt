/*
 * Stores each given area in the current panel's area map under its id; a repeated id keeps the
 * later area, and nothing happens without current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Area

internal object AreasUpdate : (List<Area>) -> Unit {
    override fun invoke(it: List<Area>) {
        for (area in it) {
            currentPanelData()?.areasMap?.set(area.id, area)
        }
    }
}
