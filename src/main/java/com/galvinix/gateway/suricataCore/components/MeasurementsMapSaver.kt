/*
 * Replaces the whole measurements-by-zone map on the current panel data with the given one;
 * without panel data nothing is stored.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone

internal object MeasurementsMapSaver : (HashMap<String, MeasuresByZone>) -> Unit {

    override fun invoke(it: HashMap<String, MeasuresByZone>) {
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.measurementsMap = it
        }
    }

}
