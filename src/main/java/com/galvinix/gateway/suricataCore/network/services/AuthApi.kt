/*
 * Declares Retrofit calls for account handling: registration, password reset and change, reading
 * and updating the user at /auth/user/, logout, sending a push token, and the token endpoint that
 * both login and refreshToken use. Login and refresh both return a LoginResponse, so whatever
 * stores tokens can treat the two replies alike.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.request.ChangePasswordRequest
import com.galvinix.gateway.suricataCore.network.model.request.ResetPasswordRequest
import com.galvinix.gateway.suricataCore.network.model.request.ResetPswdConfirmationRequest
import com.galvinix.gateway.suricataCore.network.model.request.SignUpRequest
import com.galvinix.gateway.suricataCore.network.model.response.LoginResponse
import com.galvinix.gateway.suricataCore.network.model.response.MessageResponse
import com.galvinix.gateway.suricataCore.network.model.response.SignUpResponse
import com.galvinix.gateway.suricataCore.network.model.response.User
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface AuthApi {
    @POST("/auth/logout/")
    fun logout(): Call<MessageResponse>

    @POST("/auth/registration/")
    fun register(@Body signUpRequest: SignUpRequest): Call<SignUpResponse>

    @POST("/auth/password/reset/")
    fun resetPassword(@Body resetPasswordRequest: ResetPasswordRequest): Call<MessageResponse>

    @POST("/auth/password/reset/confirm/")
    fun resetPasswordConfirm(
        @Body resetPswdConfirmationRequest: ResetPswdConfirmationRequest
    ): Call<MessageResponse>

    @POST("/auth/password/change/")
    fun changePassword(@Body changePasswordRequest: ChangePasswordRequest): Call<MessageResponse>

    /**
     * Form-encoded: the five fields go in the request body as name=value pairs, and the caller
     * must supply grant_type and the client credentials on every call.
     */
    @FormUrlEncoded
    @POST("/o/token/")
    fun login(
        @Field("username") id: String,
        @Field("password") password: String,
        @Field("grant_type") grantType: String,
        @Field("client_id") clientId: String,
        @Field("client_secret") clientSecret: String
    ): Call<LoginResponse>

    @Headers(
        "Accept: */*",
        "Content-Type: application/x-www-form-urlencoded",
        "charset: utf-8"
    )
    /**
     * grant_type is fixed in the relative URL and Retrofit appends the token after it, giving
     * /o/token/?grant_type=refresh_token&refresh_token=<token>, so the token travels in the query
     * string rather than in a form body.
     */
    @POST("/o/token/?grant_type=refresh_token")
    fun refreshToken(
        @Query("refresh_token") token: String
    ): Call<LoginResponse>

    @GET("/auth/user/")
    fun user(): Call<User>

    @PUT("/auth/user/")
    fun updateUser(@Body user: User): Call<User>

    @POST("/user_actions/endpoint/")
    @Headers(
        "Accept: */*",
        "Content-Type: application/json",
        "charset: utf-8"
    )
    /**
     * The map is the whole body, so each entry becomes one top-level key; the reply is a raw
     * ResponseBody that Retrofit leaves unconverted.
     */
    fun updateFcmToken(@Body body: Map<String, String>): Call<ResponseBody>
}
