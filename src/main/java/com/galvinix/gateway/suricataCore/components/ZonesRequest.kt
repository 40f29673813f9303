/*
 * Builds a Retrofit call for one panel id's zones; nothing is sent until the caller executes or
 * enqueues it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.network.services.ZonesApi

import retrofit2.Call

internal class ZonesRequest(private val api: ZonesApi) : (Int) -> Call<List<Zone>> {

    override fun invoke(panelId: Int): Call<List<Zone>> {
        return api.getZonesForPanel(panelId)
    }

}
