/*
 * Wraps the panels API call that opens maintenance for a panel id, returning the Retrofit call for
 * the caller to execute or enqueue.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.MaintenanceState
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

internal class OpenMaintenance(private val api: PanelsApi) : (Int) -> Call<MaintenanceState> {
    override fun invoke(panelId: Int): Call<MaintenanceState> = api.openMaintenance(panelId)
}
