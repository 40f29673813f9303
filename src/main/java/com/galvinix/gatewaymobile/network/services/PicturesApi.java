/*
 * Retrofit service for panel pictures. A picture is requested for one zone by POST, listed per
 * zone or per panel with paging and ordering, and fetched or deleted by picture id under the
 * panel. Every method returns an unexecuted Call bound to the panel id it is given.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse;
import com.galvinix.gatewaymobile.network.model.response.Picture;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * PicturesApi: ALL
 * <p>
 * GET, DELETE - /panels/{panel_id}/pictures/{id}/
 * <p>
 * GET, POST - /panels/{panel_id}/zones/{zone_id}/pictures/
 * <p>
 * GET - /panels/{panel_id}/pictures/
 */
public interface PicturesApi {
    /* apis */
    @POST("/panels/{panel_id}/zones/{zone_id}/pictures/")
    Call<Picture> takePicture(@Path("panel_id") int panelId,
                              @Path("zone_id") int zoneId,
                              @Body JsonObject jsonData);

    /**
     * page, page_size and ordering are sent as query parameters. Retrofit leaves out a query
     * parameter whose value is null, so a null ordering is omitted, while the int page values are
     * always sent.
     */
    @GET("/panels/{panel_id}/zones/{zone_id}/pictures/")
    Call<PaginatedResponse<Picture>> getZonePictures(@Path("panel_id") int panelId,
                                                     @Path("zone_id") int zoneId,
                                                     @Query("page") int page,
                                                     @Query("page_size") int pageSize,
                                                     @Query("ordering") String ordering);

    /**
     * Same paging and ordering parameters as getZonePictures, but the path has no zone segment,
     * only the panel id.
     */
    @GET("/panels/{panel_id}/pictures/")
    Call<PaginatedResponse<Picture>> getPanelPictures(
            @Path("panel_id") int panelId,
            @Query("page") int page,
            @Query("page_size") int pageSize,
            @Query("ordering") String ordering);

    /**
     * Both the panel id and the picture id go into the path, so a picture is always looked up
     * under its panel.
     */
    @GET("/panels/{panel_id}/pictures/{id}/")
    Call<Picture> getPanelPictureById(
            @Path("panel_id") int panelId,
            @Path("id") int pictureId);

    /**
     * The reply is returned unparsed, and the caller must close the ResponseBody once it has
     * checked the result.
     */
    @DELETE("/panels/{panel_id}/pictures/{id}/")
    Call<ResponseBody> deletePictureById(@Path("panel_id") int panelId,
                                     @Path("id") int pictureId);
}
