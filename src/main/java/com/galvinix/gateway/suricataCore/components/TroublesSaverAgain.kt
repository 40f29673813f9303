/*
 * Stores the Troubles response on current panel data just as TroublesSaver does, doing nothing
 * when no panel data exists.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Troubles

internal object TroublesSaverAgain : (Troubles) -> Unit {

    override fun invoke(it: Troubles) {
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.troubles = it
        }
    }

}
