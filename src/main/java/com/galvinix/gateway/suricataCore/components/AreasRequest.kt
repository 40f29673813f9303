/*
 * Wraps AreasApi.getAreasForPanel as a function from panel ID to a Retrofit Call, which is
 * returned unexecuted.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Area
import com.galvinix.gateway.suricataCore.network.services.AreasApi
import retrofit2.Call

private class AreasRequest(private val api: AreasApi) : (Int) -> Call<List<Area>> {
  override fun invoke(panelID: Int): Call<List<Area>> {
    return api.getAreasForPanel(panelID)
  }
}
