/*
 * Declares Retrofit calls for a panel's IoT devices: a paginated list, register, update, fetch,
 * delete and reading a device's nodes. Devices are addressed by a string id after the numeric
 * panel id. Update POSTs to the device path with its own request type rather than a full
 * IotDevice.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.UpdateIotDeviceRequestBody
import com.galvinix.gateway.suricataCore.network.model.response.IotDevice
import com.galvinix.gateway.suricataCore.network.model.response.IotDeviceNodes
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface IotApi {
    /**
     * page and page_size are always sent. ordering defaults to null when omitted from Kotlin, and
     * Retrofit leaves out a null query parameter, so page 1 of 20 builds
     * /iot/4/?page=1&page_size=20.
     */
    @GET("/iot/{panel_id}/")
    fun getIotDevices(
        @Path("panel_id") panelId: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("ordering") ordering: String? = null,
    ): Call<PaginatedResponse<IotDevice>>

    @POST("/iot/{panel_id}/")
    fun registerIotDevice(
        @Path("panel_id") panelId: Int,
        @retrofit2.http.Body iotDevice: IotDevice,
    ): Call<IotDevice>

    @POST("/iot/{panel_id}/{device_id}/")
    fun updateIotDevice(
        @Path("panel_id") panelId: Int,
        @Path("device_id") deviceId: String,
        @retrofit2.http.Body iotDevice: UpdateIotDeviceRequestBody,
    ): Call<IotDevice>

    @GET("/iot/{panel_id}/{device_id}/")
    fun getIotDevice(
        @Path("panel_id") panelId: Int,
        @Path("device_id") id: String,
    ): Call<IotDevice>

    /**
     * The reply is a raw ResponseBody that Retrofit does not convert.
     */
    @DELETE("/iot/{panel_id}/{device_uid}/")
    fun deleteIotDevice(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
    ): Call<ResponseBody>

    @GET("/iot/{panel_id}/{device_id}/nodes/")
    fun getIotDeviceNodes(
        @Path("panel_id") panelId: Int,
        @Path("device_id") id: String,
    ): Call<IotDeviceNodes>
}
