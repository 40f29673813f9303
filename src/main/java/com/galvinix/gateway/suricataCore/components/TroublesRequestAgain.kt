/*
 * Builds the same getTroubles call as TroublesRequest for one panel id; it stays unsent until
 * executed or enqueued.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Troubles
import com.galvinix.gateway.suricataCore.network.services.TroublesApi

import retrofit2.Call

internal class TroublesRequestAgain(private val api: TroublesApi) : (Int) -> Call<Troubles> {

    override fun invoke(panelId: Int): Call<Troubles> {
        return api.getTroubles(panelId)
    }

}
