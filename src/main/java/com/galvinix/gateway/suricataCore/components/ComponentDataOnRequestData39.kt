package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

/**
 * Keypads are fetched through PanelsApi. Only the call is built here; it is sent when executed or
 * enqueued.
 */
private class ComponentDataOnRequestData39(private val api: PanelsApi) : (Int) -> Call<List<BaseDevice>> {
  override fun invoke(panelID: Int): Call<List<BaseDevice>> {
    return api.getKeypads(panelID)
  }
}
