/*
 * Declares Retrofit calls for token login and refresh, registration, the current user, password
 * reset and change, logout, terms of service, and pushing an FCM token. Login and refresh exchange
 * credentials for a LoginResponse; the other calls return parsed bodies or a raw body.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gateway.suricataCore.network.model.request.ChangePasswordRequest;
import com.galvinix.gateway.suricataCore.network.model.request.ResetPasswordRequest;
import com.galvinix.gateway.suricataCore.network.model.request.ResetPswdConfirmationRequest;
import com.galvinix.gateway.suricataCore.network.model.request.SignUpRequest;
import com.galvinix.gateway.suricataCore.network.model.response.LoginResponse;
import com.galvinix.gateway.suricataCore.network.model.response.MessageResponse;
import com.galvinix.gateway.suricataCore.network.model.response.SignUpResponse;
import com.galvinix.gatewaymobile.network.model.response.TosData;
import com.galvinix.gateway.suricataCore.network.model.response.User;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface AuthApi {
    /**
     * Sends the five values as a form-encoded body, the OAuth-style token request, rather than as
     * JSON.
     */
    @FormUrlEncoded
    @POST("/o/token/")
    Call<LoginResponse> login(@Field("username") String username,
                              @Field("password") String password,
                              @Field("grant_type") String grantType,
                              @Field("client_id") String clientId,
                              @Field("client_secret") String clientSecret);

    /**
     * The refresh token goes in the query string, next to the fixed grant_type, so a token "abc"
     * requests /o/token/?grant_type=refresh_token&refresh_token=abc; the POST carries no body
     * despite its form content type.
     */
    @Headers({"Accept: */*", "Content-Type: application/x-www-form-urlencoded", "charset: utf-8"})
    @POST("/o/token/?grant_type=refresh_token")
    Call<LoginResponse> refreshToken(@Query("refresh_token") String refreshToken);

    @POST("/auth/registration/")
    Call<SignUpResponse> register(@Body SignUpRequest signUpRequest);

    @GET("/auth/user/")
    Call<User> getUser();

    @PUT("/auth/user/")
    Call<User> updateUser(@Body User user);

    @POST("/auth/password/reset/")
    Call<MessageResponse> resetPassword(@Body ResetPasswordRequest data);

    @POST("/auth/password/reset/confirm/")
    Call<MessageResponse> resetPasswordConfirm(@Body ResetPswdConfirmationRequest data);

    @POST("/auth/password/change/")
    Call<MessageResponse> changePassword(@Body ChangePasswordRequest data);

    /**
     * Sends no body, so the server must identify the session from headers added outside this
     * interface.
     */
    @POST("/auth/logout/")
    Call<MessageResponse> logout();

    @POST("/general/tos/")
    Call<TosData> postSavedTOS(@Body TosData tosData);

    @GET("/general/tos/")
    Call<TosData> getLatestTOS();

    /**
     * The converter serializes the map as a flat JSON object of string keys and values.
     */
    @Headers({"Accept: */*", "Content-Type: application/json", "charset: utf-8"})
    @POST("/user_actions/endpoint/")
    Call<ResponseBody> updateFcmToken(@Body Map<String, String> data);
}
