/*
 * Stores a list under the constructor key in the panel data's stats map; missing panel data or a
 * null map drops it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Measurement

internal class MeasureStatsSaver(private val key: String) : (List<Measurement>) -> Unit {

    override fun invoke(it: List<Measurement>) {
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.measureStatsMap?.put(key, it)
        }
    }

}
