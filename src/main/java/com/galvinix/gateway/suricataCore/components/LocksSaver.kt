/*
 * Stores a locks response's result on the current panel data, replacing the old list; without
 * panel data it does nothing.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.LocksResponse

internal object LocksSaver : (LocksResponse) -> Unit {

    override fun invoke(it: LocksResponse) {
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.locks = it.result
        }
    }

}
