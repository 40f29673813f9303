/*
 * Turns an id into an unexecuted Retrofit call to PanelsApi.getMaintenanceState, whose result
 * SetMaintenanceUntil can copy onto the panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.MaintenanceState
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

internal class MaintenanceStateRequest(private val api: PanelsApi) : (Int) -> Call<MaintenanceState> {
    override fun invoke(id: Int) = api.getMaintenanceState(id)
}
