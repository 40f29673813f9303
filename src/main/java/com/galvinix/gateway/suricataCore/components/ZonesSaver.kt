/*
 * Stores a new ArrayList holding the given zones on the current panel data; nothing is stored
 * without panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Zone

internal object ZonesSaver : (List<Zone>) -> Unit {

    override fun invoke(it: List<Zone>) {
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.zones = ArrayList(it)
        }
    }

}
