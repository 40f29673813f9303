/*
 * Declares one Retrofit GET that fetches a panel's devices by numeric panel id as a single Devices
 * object.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.response.Devices
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface DevicesApi {
    @GET("/panels/{panel_id}/devices/")
    fun getDevicesForPanel(
        @Path("panel_id") panelId: Int
    ): Call<Devices>
}
