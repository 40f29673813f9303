/*
 * Reads the internal user list from the current panel data; null when there is no panel data or no
 * list is set.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

object CurrentInternalUsers : () -> List<PanelUser>? {
    override fun invoke(): List<PanelUser>? = currentPanelData()?.internalUsers
}
