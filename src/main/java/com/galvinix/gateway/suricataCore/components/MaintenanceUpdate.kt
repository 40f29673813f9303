/*
 * Copies maintenanceUntil from a MaintenanceState response into the current panel data, doing
 * nothing when no panel data is current.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.MaintenanceState

internal object MaintenanceUpdate : (MaintenanceState) -> Unit {
    override fun invoke(it: MaintenanceState) {
        currentPanelData()?.maintenanceUntil = it.maintenanceUntil
    }
}
