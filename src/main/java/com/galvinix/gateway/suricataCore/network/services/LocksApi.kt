/*
 * Declares Retrofit calls for door locks, access requests to them, and the user's registration
 * with the lock service. None of these paths carries a numeric panel id. Only adding a lock names
 * the panel, by its MAC string, and every lock or request after that is addressed by a string id.
 * Accepting and rejecting an access request use the same path, as a PATCH carrying an access key
 * and as a DELETE.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.AcceptAccessRequest
import com.galvinix.gateway.suricataCore.network.model.request.LocaleRequest
import com.galvinix.gateway.suricataCore.network.model.request.SerialNumber
import com.galvinix.gateway.suricataCore.network.model.response.AccessRequestResponse
import com.galvinix.gateway.suricataCore.network.model.response.AccessRequestsResponse
import com.galvinix.gateway.suricataCore.network.model.response.LocksResponse
import com.galvinix.gateway.suricataCore.network.model.response.RegisterUserInAssaResponse
import com.galvinix.gateway.suricataCore.network.model.response.YaleLock
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface LocksApi {
    @GET("/assa/lock/")
    fun getYaleLocks(): Call<LocksResponse>

    /**
     * The serial number goes in the body and the panel MAC in the path, and the reply is the lock
     * as the server records it.
     */
    @POST("/assa/panel/{control_panel_mac}/lock/")
    fun addYaleLockToAssa(
        @Path("control_panel_mac") panelMac: String,
        @retrofit2.http.Body serialNumber: SerialNumber,
    ): Call<YaleLock>

    @GET("/assa/lock/{lock_id}/")
    fun getYaleLockById(
        @Path("lock_id") lockId: String,
    ): Call<YaleLock>

    @DELETE("/assa/lock/{lock_id}/")
    fun deleteYaleLockById(
        @Path("lock_id") lockId: String,
    ): Call<ResponseBody>

    @GET("/assa/access_request/")
    fun getAccessRequests(): Call<AccessRequestsResponse>

    @GET("/assa/access_request/{access_request_id}/")
    fun getAccessRequest(
        @Path("access_request_id") accessRequestId: String,
    ): Call<AccessRequestResponse>

    @PATCH("/assa/access_request/{access_request_id}/")
    fun acceptAccessRequest(
        @Path("access_request_id") accessRequestId: String,
        @Body accessKey: AcceptAccessRequest,
    ): Call<ResponseBody>

    @DELETE("/assa/access_request/{access_request_id}/")
    fun rejectAccessRequest(
        @Path("access_request_id") accessRequestId: String,
    ): Call<ResponseBody>

    /**
     * Registration POSTs the locale. getUserRegistrationInAssaInfo reads the same path and returns
     * the same response type.
     */
    @POST("/assa/user/")
    fun registerUserInAssa(
        @retrofit2.http.Body localeRequest: LocaleRequest,
    ): Call<RegisterUserInAssaResponse>

    @GET("/assa/user/")
    fun getUserRegistrationInAssaInfo(): Call<RegisterUserInAssaResponse>
}
