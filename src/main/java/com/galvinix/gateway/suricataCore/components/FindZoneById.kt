/*
 * Returns the current panel's first zone whose id equals zoneId, or null when panel data, zones or
 * a match is absent.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Zone

internal class FindZoneById(private val zoneId: Int) : () -> Zone? {
    override fun invoke(): Zone? {
        return currentPanelData()?.zones?.find { it.id == zoneId }
    }
}
