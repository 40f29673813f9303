/*
 * Declares Retrofit calls that list a panel's internal users, fetch one by id, and replace one
 * user's data.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.InternalUser;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface InternalUsersApi {
    @GET("/panels/{panel_id}/users/")
    Call<List<InternalUser>> getUsersForPanel(@Path("panel_id") int panel_id);

    @GET("/panels/{panel_id}/users/{user_id}/")
    Call<InternalUser> getUser(@Path("panel_id") int panel_id, @Path("user_id") int user_id);

    /**
     * PUT sends the full InternalUser as the new record and returns the server's updated copy.
     */
    @PUT("/panels/{panel_id}/users/{user_id}/")
    Call<InternalUser> updateUserData(@Path("panel_id") int panel_id, @Path("user_id") int user_id, @Body InternalUser user);
}
