/*
 * Retrofit service for panel records and their live connection. Each method returns an unexecuted
 * Call that the caller runs with execute or enqueue. The int argument is substituted into the {id}
 * path segment. Connection state is read, opened and closed by GET, PUT and DELETE on one
 * sub-path, and each of these three calls is answered with a PanelConnectionState.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.request.ControlPanelRequest;
import com.galvinix.gatewaymobile.network.model.response.Event;
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse;
import com.galvinix.gatewaymobile.network.model.response.Panel;
import com.galvinix.gatewaymobile.network.model.response.PanelConnectionState;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * PanelsApi:ALL
 * <p>
 * GET, POST - /panels/
 * GET, PUT, DELETE - /panels/{id}/
 * <p>
 * GET, PUT, DELETE - /panels/{id}/connection/
 * <p>
 * GET - /panels/{id}/events/
 */
public interface PanelsApi {
    /* apis */
    @POST("/panels/")
    Call<Panel> createPanel(@Body ControlPanelRequest controlPanelRequest);

    /**
     * page and page_size go out as query parameters; because both are primitive ints, Retrofit
     * always adds them, so callers must pass real values.
     */
    @GET("/panels/")
    Call<PaginatedResponse<Panel>> getPanels(@Query("page") int page,
                                             @Query("page_size") int pageSize);

    @GET("/panels/{id}/")
    Call<Panel> getPanelById(@Path("id") int panelId);

    @PUT("/panels/{id}/")
    Call<Panel> updatePanelById(@Path("id") int panelId,
                                @Body ControlPanelRequest controlPanelRequest);

    /**
     * Returns the raw ResponseBody instead of a parsed model, so the caller must close it after
     * reading.
     */
    @DELETE("/panels/{id}/")
    Call<ResponseBody> deletePanelById(@Path("id") int panelId);


    @GET("/panels/{id}/connection/")
    Call<PanelConnectionState> getConnectionState(@Path("id") int panelId);

    @PUT("/panels/{id}/connection/")
    Call<PanelConnectionState> connectToPanel(@Path("id") int panelId);

    @DELETE("/panels/{id}/connection/")
    Call<PanelConnectionState> disconnectPanel(@Path("id") int panelId);

    /**
     * Unlike getPanels, no page or page_size is sent, so only the server's default page of events
     * is requested.
     */
    @GET("/panels/{id}/events/")
    Call<PaginatedResponse<Event>> getEvents(@Path("id") int panelId);

    /**
     * A POST with no body under the connection sub-path; the reply comes back unparsed as a
     * ResponseBody.
     */
    @POST("/panels/{id}/connection/restart_router/")
    Call<ResponseBody> restartRouter(@Path("id") int panelId);
}
