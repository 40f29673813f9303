/*
 * Declares the Retrofit endpoints for panel pictures. Pictures are listed in pages per zone or per
 * panel, read or deleted by picture id under the panel, and requested or cancelled per zone. A
 * capture goes through the zone's pictures collection: POST starts it and decodes a Picture, and
 * DELETE on the same path cancels it with a raw ResponseBody.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.google.gson.JsonObject
import java.util.HashMap
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PicturesApi {

    @GET("/panels/{panel_id}/zones/{zone_id}/pictures/")
    fun getZonePictures(
        @Path("panel_id") panelId: Int,
        @Path("zone_id") zoneId: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("ordering") ordering: String? = null,
    ): Call<PaginatedResponse<Picture>>

    @GET("/panels/{panel_id}/pictures/")
    fun getPanelPictures(
        @Path("panel_id") panelId: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("ordering") ordering: String? = null,
    ): Call<PaginatedResponse<Picture>>

    /**
     * Unlike the paged lists, this call has no paging parameters and decodes into a HashMap from
     * string keys to Picture.
     */
    @GET("/panels/{panel_id}/pictures/latest/by_zone/")
    fun getLatestPicturesByZone(@Path("panel_id") panelId: Int): Call<HashMap<String, Picture>>

    @GET("/panels/{panel_id}/pictures/{id}/")
    fun getPanelPictureById(
        @Path("panel_id") panelId: Int,
        @Path("id") id: Int,
    ): Call<Picture>

    @POST("/panels/{panel_id}/zones/{zone_id}/pictures/")
    fun takePicture(@Path("panel_id") panelId: Int, @Path("zone_id") zoneId: Int, @Body emptyBody: JsonObject): Call<Picture>

    @DELETE("/panels/{panel_id}/zones/{zone_id}/pictures/")
    fun cancelTakePicture(@Path("panel_id") panelId: Int, @Path("zone_id") zoneId: Int): Call<ResponseBody>

    @DELETE("/panels/{panel_id}/pictures/{id}/")
    fun deletePictureById(
        @Path("panel_id") panelId: Int,
        @Path("id") id: Int,
    ): Call<ResponseBody>
}
