/*
 * Declares the Retrofit endpoints for panels and the resources under one panel: listing, creating,
 * reading and deleting panels, plus its connection and maintenance state, users, events, keypads,
 * notification emails and panic. The list endpoints share one paging scheme, with page and
 * page_size queries answered by a PaginatedResponse, while keypads come back as a plain list.
 * Connection and maintenance each use a single path where the HTTP verb picks the action, so
 * callers change state by choosing the method rather than by sending a body.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.ControlPanelRequest
import com.galvinix.gateway.suricataCore.network.model.request.PanicRequestBody
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice
import com.galvinix.gateway.suricataCore.network.model.response.Keypad
import com.galvinix.gateway.suricataCore.network.model.response.Event
import com.galvinix.gateway.suricataCore.network.model.response.MaintenanceState
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.Panel
import com.galvinix.gateway.suricataCore.network.model.response.PanelConnectionState
import com.galvinix.gateway.suricataCore.network.model.response.PanicResponse
import com.galvinix.gateway.suricataCore.network.model.response.UserAccount
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface PanelsApi {

    /**
     * Both paging values are sent as given, so any range rules for them are left to the server.
     */
    @GET("/panels/")
    fun getPanels(
        @Query("page") page: Int,
        @Query("page_size") page_size: Int
    ): Call<PaginatedResponse<Panel>>

    @POST("/panels/")
    fun craetePanel(@Body requestBody: ControlPanelRequest): Call<Panel>

    @GET("/panels/{id}/")
    fun getPanelById(@Path("id") id: Int): Call<Panel?>?

    @DELETE("/panels/{id}/")
    fun deletePanelById(@Path("id") id: Int): Call<ResponseBody>

    /**
     * The PATCH targets the panel_users path, so the id filled in is the one named userPanelId,
     * and a Panel travels as the body.
     */
    @PATCH("/panel_users/{id}/")
    fun updatePanelById(
        @Path("id") userPanelId: Int,
        @Body requestBody: Panel
    ): Call<Panel>

    /**
     * connectToPanel, disconnectPanel and getConnectionState share /panels/{id}/connection/. PUT
     * opens the connection, DELETE closes it and GET only reads it, and each one decodes the
     * resulting PanelConnectionState.
     */
    @PUT("/panels/{id}/connection/")
    fun connectToPanel(@Path("id") panelId: Int): Call<PanelConnectionState>

    @DELETE("/panels/{id}/connection/")
    fun disconnectPanel(@Path("id") panelId: Int): Call<PanelConnectionState>

    @GET("/panels/{id}/connection/")
    fun getConnectionState(@Path("id") panelId: Int): Call<PanelConnectionState>

    /**
     * ordering defaults to null, and Retrofit leaves a null query parameter out of the URL, so
     * omitting it sends no ordering at all. The default helps only Kotlin callers, because
     * Retrofit itself sees every parameter.
     */
    @GET("/panels/{id}/panel_users/")
    fun getPanelUserAccounts(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("page_size") page_size: Int,
        @Query("ordering") ordering: String? = null
    ): Call<PaginatedResponse<UserAccount>>

    @GET("/panels/{id}/events/")
    fun getEvents(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("page_size") page_size: Int,
        @Query("ordering") ordering: String? = null,
    ): Call<PaginatedResponse<Event>>

    @GET("/panels/{id}/keypads/")
    fun getKeypads(@Path("id") id: Int): Call<List<Keypad>>

    /**
     * Adding an email posts to the notifications collection. Reading, replacing and deleting one
     * address it by email_id under the same panel.
     */
    @POST("/panels/{id}/notifications/")
    fun addNotificationsEmail(@Path("id") panelId: Int, @Body body: NotificationsEmailData): Call<NotificationsEmailData?>?

    @DELETE("/panels/{id}/notifications/{email_id}/")
    fun deleteNotificationsEmail(@Path("id") panelId: Int, @Path("email_id") emailId: Int): Call<NotificationsEmailData>

    @GET("/panels/{id}/notifications/{email_id}/")
    fun getNotificationsEmail(@Path("id") panelId: Int, @Path("email_id") emailId: Int): Call<NotificationsEmailData>

    @GET("/panels/{id}/notifications/")
    fun getNotificationsEmails(
        @Path("id") id: Int,
        @Query("page") page: Int,
        @Query("page_size") page_size: Int,
        @Query("ordering") ordering: String? = null
    ): Call<PaginatedResponse<NotificationsEmailData>>

    @PUT("/panels/{id}/notifications/{email_id}/")
    fun updateNotificationsEmail(@Path("id") panelId: Int, @Path("email_id") emailId: Int, @Body body: NotificationsEmailData): Call<NotificationsEmailData>

    @PUT("/panels/{id}/panic/")
    fun panic(@Path("id") id: Int, @Body requestBody: PanicRequestBody): Call<PanicResponse>

    /**
     * GET reads the maintenance state, POST opens maintenance and DELETE closes it, and each
     * returns MaintenanceState.
     */
    @GET("/panels/{id}/maintenance/")
    fun getMaintenanceState(@Path("id") panelId: Int): Call<MaintenanceState>

    @POST("/panels/{id}/maintenance/")
    fun openMaintenance(@Path("id") panelId: Int): Call<MaintenanceState>

    @DELETE("/panels/{id}/maintenance/")
    fun closeMaintenance(@Path("id") panelId: Int): Call<MaintenanceState>
}
