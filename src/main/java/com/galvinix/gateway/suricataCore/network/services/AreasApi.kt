/*
 * Declares Retrofit calls for a panel's areas, each addressed by numeric panel and area ids. A
 * method only builds a Call, and nothing is sent until the caller executes or enqueues it.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.AreaStateRequest
import com.galvinix.gateway.suricataCore.network.model.response.Area
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.PUT
import retrofit2.http.Path

interface AreasApi {
    @GET("/panels/{panel_id}/areas/")
    fun getAreasForPanel(
        @Path("panel_id") panelId: Int
    ): Call<List<Area>>

    @GET("/panels/{panel_id}/areas/{area_id}/")
    fun getAreasForPanelByAreaId(
        @Path("panel_id") panelId: Int,
        @Path("area_id") areaId: Int
    ): Call<Area>

    @PUT("/panels/{panel_id}/areas/{area_id}/")
    fun updateAreaConfig(
        @Path("panel_id") panelId: Int,
        @Path("area_id") areaId: Int,
        @retrofit2.http.Body pas: Area
    ): Call<Area>

    /**
     * PATCH carries just the state request, whereas updateAreaConfig PUTs a whole Area; both reply
     * with the area.
     */
    @PATCH("/panels/{panel_id}/areas/{area_id}/")
    fun setAreaState(
        @Path("panel_id") panelId: Int,
        @Path("area_id") areaId: Int,
        @retrofit2.http.Body body: AreaStateRequest
    ): Call<Area>
}
