/*
 * Returns the current panel data's zones, or null when there is no panel data or no zones list.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Zone

internal object ZonesGetter : () -> ArrayList<Zone>? {

    override fun invoke(): ArrayList<Zone>? {
        return currentPanelData()?.zones
    }

}
