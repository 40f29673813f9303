/*
 * Builds a Retrofit call for one panel id's troubles; nothing is sent until the caller executes or
 * enqueues it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Troubles
import com.galvinix.gateway.suricataCore.network.services.TroublesApi

import retrofit2.Call

internal class TroublesRequest(private val api: TroublesApi) : (Int) -> Call<Troubles> {

    override fun invoke(panelId: Int): Call<Troubles> {
        return api.getTroubles(panelId)
    }

}
