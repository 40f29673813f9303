/*
 * Declares Retrofit calls for a panel's IP cameras and their recorded video events. Cameras are
 * addressed by numeric panel id plus a string device uid, while video events are addressed by
 * event id alone, with no panel or camera. Arm and disarm share one path as POST and DELETE, and
 * so do zoom in and zoom out. Calls typed ResponseBody hand back the raw body unconverted.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.RegisterCameraRequest
import com.galvinix.gateway.suricataCore.network.model.request.ZoomVideoRequest
import com.galvinix.gateway.suricataCore.network.model.response.IpCamera
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.RegisterCameraResponse
import com.galvinix.gateway.suricataCore.network.model.response.StreamData
import com.galvinix.gateway.suricataCore.network.model.response.VideoEvent
import com.galvinix.gateway.suricataCore.network.model.response.VideoEventResponse
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface IpCamerasApi {
    /**
     * page and page_size are always sent, while a null ordering is dropped by Retrofit, so
     * omitting it builds /camera/3/?page=1&page_size=10.
     */
    @GET("/camera/{panel_id}/")
    fun getCameras(
        @Path("panel_id") panelId: Int,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("ordering") ordering: String? = null,
    ): Call<PaginatedResponse<IpCamera>>

    @POST("/camera/{panel_id}/")
    fun registerCamera(
        @Path("panel_id") panelId: Int,
        @retrofit2.http.Body registerCameraRequest: RegisterCameraRequest,
    ): Call<RegisterCameraResponse>

    @POST("/camera/{panel_id}/{device_uid}/arm/")
    fun armIpCamera(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
    ): Call<ResponseBody>

    @DELETE("/camera/{panel_id}/{device_uid}/arm/")
    fun disarmIpCamera(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
    ): Call<ResponseBody>

    /**
     * A PUT with no body: only the method and the device path make up the request.
     */
    @PUT("/camera/{panel_id}/{device_uid}/")
    fun upgradeIpCamera(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
    ): Call<ResponseBody>

    @Multipart
    @PUT("/camera/{panel_id}/{device_uid}/audio/")
    fun sendIpCameraAudio(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
        @Part audioFile: MultipartBody.Part,
    ): Call<ResponseBody>

    /**
     * stream_type defaults to "rtmp", the value of StreamType.RTMP. Passing StreamType.HLS.value
     * instead builds /camera/3/abc/stream/hls/.
     */
    @GET("/camera/{panel_id}/{device_uid}/stream/{stream_type}/")
    fun getCameraStream(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
        @Path("stream_type") streamType: String = "rtmp",
    ): Call<StreamData>

    /**
     * Overload for a recorded clip. It takes two strings and no panel id, so Kotlin picks this
     * version when it is called with (eventId, videoName).
     */
    @GET("/camera/videoevents/{event_id}/{video_name}/stream/")
    fun getCameraStream(
        @Path("event_id") id: String,
        @Path("video_name") videoName: String,
    ): Call<StreamData>

    @POST("/camera/{panel_id}/{device_uid}/roi/")
    fun zoomInIpCamera(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
        @retrofit2.http.Body zoomVideoRequest: ZoomVideoRequest,
    ): Call<ResponseBody>

    @DELETE("/camera/{panel_id}/{device_uid}/roi/")
    fun zoomOutIpCamera(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
    ): Call<ResponseBody>

    @DELETE("/camera/{panel_id}/{device_uid}/")
    fun deleteCamera(
        @Path("panel_id") panelId: Int,
        @Path("device_uid") id: String,
    ): Call<ResponseBody>

    /**
     * The body is returned unconverted, so the caller must read the answer from the response
     * itself, such as its status.
     */
    @GET("/camera/{panel_id}/{device_id}/")
    fun isCameraExist(
        @Path("panel_id") panelId: Int,
        @Path("device_id") id: String,
    ): Call<ResponseBody>

    @GET("/camera/{panel_id}/{device_id}/videoevents/")
    fun getCameraVideoEvents(
        @Path("panel_id") panelId: Int,
        @Path("device_id") id: String,
        @Query("page") page: Int,
        @Query("page_size") pageSize: Int,
        @Query("ordering") ordering: String? = null,
    ): Call<PaginatedResponse<VideoEvent>>

    @GET("/camera/videoevents/{event_id}/")
    fun getVideoEventWithThumbnail(
        @Path("event_id") id: String,
    ): Call<VideoEventResponse>

    @DELETE("/camera/videoevents/{event_id}/")
    fun deleteVideoEvent(
        @Path("event_id") id: String,
    ): Call<ResponseBody>

    /**
     * PATCH reuses the registration request type, so it sends the same fields that registerCamera
     * sends.
     */
    @PATCH("/camera/{panel_id}/{device_id}/")
    fun updateCamera(
        @Path("panel_id") panelId: Int,
        @Path("device_id") deviceId: String,
        @retrofit2.http.Body registerCameraRequest: RegisterCameraRequest,
    ): Call<RegisterCameraResponse>

    /**
     * getCameraStream takes a String, so callers pass value, for example "rtmps" for RTMPS.
     */
    enum class StreamType(val value: String) {
        HLS("hls"), RTMP("rtmp"), RTMPS("rtmps")
    }
}
