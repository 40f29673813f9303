/*
 * Builds a Retrofit connect call for one panel id, answering with a PanelConnectionState; nothing
 * is sent until it is executed or enqueued.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PanelConnectionState
import com.galvinix.gateway.suricataCore.network.services.PanelsApi

import retrofit2.Call

internal class PanelConnectRequest(private val api: PanelsApi) : (Int) -> Call<PanelConnectionState> {

    override fun invoke(panelId: Int): Call<PanelConnectionState> {
        return api.connectToPanel(panelId)
    }

}
