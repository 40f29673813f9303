/*
 * Retrofit service that reads a panel's troubles into a Troubles model and clears them with DELETE
 * on the same path.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.Troubles;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * TroublesApi: ALL
 * <p>
 * GET, DELETE - /panels/{panel_id}/troubles/
 */
public interface TroublesApi {
    /* apis */
    @GET("/panels/{panel_id}/troubles/")
    Call<Troubles> getTroubles(@Path("panel_id") int panelId);

    /**
     * Returns the raw ResponseBody, which the caller must close.
     */
    @DELETE("/panels/{panel_id}/troubles/")
    Call<ResponseBody> resetTroubles(@Path("panel_id") int panelId);
}
