/*
 * Stores a new ArrayList of the given outputs on the current panel data; nothing happens without
 * panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Output

internal object OutputsSaver : (List<Output>) -> Unit {

    override fun invoke(it: List<Output>) {
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.outputs = ArrayList(it)
        }
    }

}
