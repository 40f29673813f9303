/*
 * Replaces the current panel's zones with a new ArrayList copy of the input; no-op without panel
 * data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Zone

internal object SetPanelZones : (List<Zone>) -> Unit {
    override fun invoke(zones: List<Zone>) {
        currentPanelData()?.zones = ArrayList(zones)
    }
}
