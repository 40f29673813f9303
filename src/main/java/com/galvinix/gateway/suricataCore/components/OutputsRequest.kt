/*
 * Builds a Retrofit call for one panel id's outputs; nothing is sent until the caller executes or
 * enqueues it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.services.OutputsApi

import retrofit2.Call

internal class OutputsRequest(private val api: OutputsApi) : (Int) -> Call<List<Output>> {

    override fun invoke(panelId: Int): Call<List<Output>> {
        return api.getOutputsForPanel(panelId)
    }

}
