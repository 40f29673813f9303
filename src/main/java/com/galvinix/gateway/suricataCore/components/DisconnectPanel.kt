/*
 * Wraps the panels API call that disconnects a panel by id, returning the Retrofit call for the
 * caller to execute or enqueue.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PanelConnectionState
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

internal class DisconnectPanel(private val api: PanelsApi) : (Int) -> Call<PanelConnectionState> {
    override fun invoke(panelId: Int): Call<PanelConnectionState> = api.disconnectPanel(panelId)
}
