/*
 * Returns measurements under the constructor key, or null when panel data, its stats map or that
 * entry is missing.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Measurement

internal class MeasureStatsGetter(private val key: String) : () -> List<Measurement>? {

    override fun invoke(): List<Measurement>? {
        return currentPanelData()?.measureStatsMap?.get(key)
    }

}
