/*
 * Declares one Retrofit GET, taking no parameters, whose JSON reply is parsed into a registration
 * response.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gateway.suricataCore.network.model.response.RegisterUserInAssaResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface LocksAPI {
    @GET("/assa/user/")
    Call<RegisterUserInAssaResponse> getUserRegistrationInAssaInfo();
}
