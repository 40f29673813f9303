/*
 * Returns the current panel's troubles, or null when there is no current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Troubles

internal object TroublesGetter : () -> Troubles? {
    override fun invoke(): Troubles? = currentPanelData()?.troubles
}
