/*
 * Copies the end date from a maintenance state onto the current panel data, where
 * CurrentMaintenanceUntil reads it; skipped when there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.MaintenanceState

object SetMaintenanceUntil : (MaintenanceState) -> Unit {
    override fun invoke(state: MaintenanceState) {
        currentPanelData()?.maintenanceUntil = state.maintenanceUntil
    }
}
