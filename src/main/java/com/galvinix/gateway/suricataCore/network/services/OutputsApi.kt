/*
 * Declares Retrofit calls for a panel's outputs: list, fetch, create, replace, toggle and delete.
 * Each is keyed by numeric panel id and, except list and create, by an output id. Only the PUT
 * replace sends the caller's user id in a header.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.ToggleOutputRequest
import com.galvinix.gateway.suricataCore.network.model.response.Output
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface OutputsApi {
    @GET("/panels/{panel_id}/outputs/{output_id}/")
    fun getOutput(
        @Path("panel_id") panelId: Int,
        @Path("output_id") outputId: Int
    ): retrofit2.Call<Output>

    @retrofit2.http.PUT("/panels/{panel_id}/outputs/{output_id}/")
    fun updateOutputData(
        @Header("X-Crow-CP-User") userId: String,
        @Path("panel_id") panelId: Int,
        @Path("output_id") outputId: Int,
        @retrofit2.http.Body output: Output
    ): retrofit2.Call<Output>

    /**
     * The reply is a raw ResponseBody left unconverted, unlike the other calls here, which map to
     * Output.
     */
    @retrofit2.http.DELETE("/panels/{panel_id}/outputs/{output_id}/")
    fun deleteOutput(
        @Path("panel_id") panelId: Int,
        @Path("output_id") outputId: Int
    ): retrofit2.Call<okhttp3.ResponseBody>

    @GET("/panels/{panel_id}/outputs/")
    fun getOutputsForPanel(
        @Path("panel_id") panelId: Int
    ): retrofit2.Call<List<Output>>

    /**
     * PATCH sends just the toggle request, whereas updateOutputData PUTs a whole Output; both
     * return the output.
     */
    @retrofit2.http.PATCH("/panels/{panel_id}/outputs/{output_id}/")
    fun toggleOutput(
        @Path("panel_id") panelId: Int,
        @Path("output_id") outputId: Int,
        @retrofit2.http.Body toggleOutput: ToggleOutputRequest
    ): retrofit2.Call<Output>

    @POST("/panels/{panel_id}/outputs/")
    fun createOutput(
        @Path("panel_id") panelId: Int,
        @retrofit2.http.Body output: Output
    ): retrofit2.Call<Output>
}
