/*
 * Builds an unexecuted Retrofit Call that fetches a panel's outputs from OutputsApi; its List
 * result matches what ShortcutOutputsSaver accepts.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.services.OutputsApi
import retrofit2.Call

private class PanelOutputsRequest(private val api: OutputsApi) : (Int) -> Call<List<Output>> {
  override fun invoke(panelID: Int): Call<List<Output>> {
    return api.getOutputsForPanel(panelID)
  }
}
