/*
 * Returns the current panel data's map of measurements by zone, or null when panel data or the map
 * is absent.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone

internal object MeasurementsMapGetter :
    () -> HashMap<String, MeasuresByZone>? {

    override fun invoke(): HashMap<String, MeasuresByZone>? {
        return currentPanelData()?.measurementsMap
    }

}
