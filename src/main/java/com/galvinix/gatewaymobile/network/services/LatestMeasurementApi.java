/*
 * Declares Retrofit GETs for a panel's latest measurements, one as a flat list and one grouped by
 * zone.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gateway.suricataCore.network.model.response.Measurement;
import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface LatestMeasurementApi {

    @GET("/panels/{panel_id}/measurements/latest/")
    Call<List<Measurement>> getLatestMeasurements(
        @Path("panel_id")int panelId
    );

    /**
     * The reply is a JSON object, so Gson builds a map from each key string to that zone's
     * measures.
     */
    @GET("/panels/{panel_id}/dect/measurements/latest/by_zone/")
    Call<HashMap<String, MeasuresByZone>> getLatestMeasurementsByZone(
        @Path("panel_id")int panelId
    );
}
