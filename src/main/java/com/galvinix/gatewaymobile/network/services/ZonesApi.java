/*
 * Retrofit service for a panel's zones: create by POST, list all or fetch one by GET, replace by
 * PUT, change bypass by PATCH and remove by DELETE. The panel and zone ids are substituted into
 * the path. Only the full PUT update carries the X-Crow-CP-User header.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.request.BypassRequest;
import com.galvinix.gatewaymobile.network.model.response.Zone;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * ZonesApi: ALL
 * <p>
 * PUT, DELETE, PATCH, GET - /panels/{panel_id}/zones/{zone_id}/
 * <p>
 * POST, GET - /panels/{panel_id}/zones/
 */
public interface ZonesApi {
    /* apis */
    @POST("/panels/{panel_id}/zones/")
    Call<Zone> createZone(@Path("panel_id") int panelId,
                          @Body Zone zone);

    @DELETE("/panels/{panel_id}/zones/{zone_id}/")
    Call<ResponseBody> deleteZone(@Path("panel_id") int panelId,
                              @Path("zone_id") int zoneId);

    /**
     * Sends the whole Zone as the body together with the user code header, and parses the reply as
     * a Zone.
     */
    @PUT("/panels/{panel_id}/zones/{zone_id}/")
    Call<Zone> updateZoneData(@Header("X-Crow-CP-User") String userCode,
                              @Path("panel_id") int panelId,
                              @Path("zone_id") int zoneId,
                              @Body Zone zone);

    /**
     * PATCH on the same path as the full update, but with only a BypassRequest body, so the other
     * zone fields are not sent.
     */
    @PATCH("/panels/{panel_id}/zones/{zone_id}/")
    Call<Zone> bypassZone(@Path("panel_id") int panelId,
                          @Path("zone_id") int zoneId,
                          @Body BypassRequest bypassRequest);

    /**
     * The reply is parsed as a plain JSON array into List<Zone>, not into the PaginatedResponse
     * wrapper that other services here use.
     */
    @GET("/panels/{panel_id}/zones/")
    Call<List<Zone>> getZonesForPanel(@Path("panel_id") int panelId);

    @GET("/panels/{panel_id}/zones/{zone_id}/")
    Call<Zone> getZone(@Path("panel_id") int panelId,
                       @Path("zone_id") int zoneId);
}
