/*
 * Declares the Retrofit endpoints for a panel's zones: listing them as a plain unpaged list, and
 * reading, creating, replacing, bypassing and deleting one zone. A full update and a bypass hit
 * the same zone path but differ in verb and body: PUT sends a whole Zone along with a user header,
 * while PATCH sends only a BypassRequest.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.BypassRequest
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

interface ZonesApi {

    @GET("/panels/{panel_id}/zones/")
    fun getZonesForPanel(@Path("panel_id") panelId: Int): Call<List<Zone>>

    @GET("/panels/{panel_id}/zones/{zone_id}/")
    fun getZone(@Path("panel_id") panelId: Int, @Path("zone_id") zoneId: Int): Call<Zone>

    @POST("/panels/{panel_id}/zones/")
    fun createZone(@Path("panel_id") panelId: Int, @Body zone: Zone): Call<Zone>

    /**
     * userId goes out as a request header, not in the path or body. It is a String, while the
     * panel and zone ids are Int.
     */
    @PUT("/panels/{panel_id}/zones/{zone_id}/")
    fun updateZoneData(@Header("X-Crow-CP-User") userId: String,
                       @Path("panel_id") panelId: Int,
                       @Path("zone_id") zoneId: Int,
                       @Body zone: Zone): Call<Zone>

    @PATCH("/panels/{panel_id}/zones/{zone_id}/")
    fun bypassZone(@Path("panel_id") panelId: Int, @Path("zone_id") zoneId: Int, @Body bypassRequest: BypassRequest): Call<Zone>

    @DELETE("/panels/{panel_id}/zones/{zone_id}/")
    fun deleteZone(@Path("panel_id") panelId: Int, @Path("zone_id") zoneId: Int): Call<ResponseBody>

}
