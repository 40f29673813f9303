/*
 * Declares Retrofit calls that list a panel's GPS trackers in paginated form and PATCH one tracker
 * picked by its IMEI.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.GpsTracker;
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.Path;

public interface GpsTrackersAPI {
    /**
     * Unlike the other service interfaces, this takes the panel id as a String, which Retrofit
     * inserts into the path as it stands.
     */
    @GET("/tracker/{panel_id}/")
    Call<PaginatedResponse<GpsTracker>> getGpsTrackers(
            @Path("panel_id") String id
    );

    @PATCH("/tracker/{panel_id}/{imei}/")
    Call<GpsTracker> updateGpsTracker(
            @Path("panel_id") String panel_id,
            @Path("imei") String imei,
            @Body GpsTracker gpsTracker
    );
}
