/*
 * Returns the current panel data's locks, or null when there is no panel data or no locks list.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.YaleLock

internal object LocksGetter : () -> ArrayList<YaleLock>? {

    override fun invoke(): ArrayList<YaleLock>? {
        return currentPanelData()?.locks
    }

}
