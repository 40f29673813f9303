/*
 * Stores a Troubles response on the current panel data, replacing the previous one; nothing
 * happens without panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Troubles

internal object TroublesSaver : (Troubles) -> Unit {

    override fun invoke(it: Troubles) {
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.troubles = it
        }
    }

}
