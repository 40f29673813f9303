/*
 * Builds an unsent Retrofit call for the locks list; unlike the other requests it takes no panel
 * id.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.LocksResponse
import com.galvinix.gateway.suricataCore.network.services.LocksApi

import retrofit2.Call

internal class LocksRequest(private val api: LocksApi) : () -> Call<LocksResponse> {

    override fun invoke(): Call<LocksResponse> {
        return api.getYaleLocks()
    }

}
