/*
 * Puts an area into the current panel's areasMap keyed by its id, overwriting any entry with that
 * id; no-op without panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Area

internal object PutAreaIntoMap : (Area) -> Unit {
    override fun invoke(area: Area) {
        currentPanelData()?.areasMap?.put(area.id, area)
    }
}
