/*
 * Builds a Retrofit call for one panel id's devices; nothing is sent until the caller executes or
 * enqueues it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Devices
import com.galvinix.gateway.suricataCore.network.services.DevicesApi

import retrofit2.Call

internal class DevicesRequest(private val api: DevicesApi) : (Int) -> Call<Devices> {

    override fun invoke(panelId: Int): Call<Devices> {
        return api.getDevicesForPanel(panelId)
    }

}
