/*
 * Declares Retrofit calls for a panel's areas and schedules, each path built from panel and area
 * or schedule ids. Each path begins with "/", so Retrofit resolves it from the base URL's host
 * root and drops any path part of the base URL. Calls run only when the caller executes or
 * enqueues the returned Call.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.request.AreaStateRequest;
import com.galvinix.gatewaymobile.network.model.response.Area;
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse;
import com.galvinix.gatewaymobile.network.model.response.ScheduleData;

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

public interface AreasApi {
    @GET("/panels/{panel_id}/areas/")
    Call<List<Area>> getAreasForPanel(
            @Path("panel_id") int id
    );

    @GET("/panels/{panel_id}/areas/{area_id}/")
    Call<Area> getAreasForPanelByAreaId(
            @Path("panel_id") int panelId,
            @Path("area_id") int areaId
    );

    /**
     * PUT sends the whole Area as the new configuration, together with the cpUser header value,
     * whereas setAreaState only PATCHes the smaller state request.
     */
    @PUT("/panels/{panel_id}/areas/{area_id}/")
    Call<Area> updateAreaConfig(
            @Header("X-Crow-CP-User") String cpUser,
            @Path("panel_id") int panelId,
            @Path("area_id") int areaId,
            @Body Area areaData
    );

    @PATCH("/panels/{panel_id}/areas/{area_id}/")
    Call<Area> setAreaState(
            @Path("panel_id") int panelId,
            @Path("area_id") int areaId,
            @Body AreaStateRequest areaState
    );

    /**
     * Schedules come back wrapped in a paginated response, unlike areas, which arrive as a bare
     * list.
     */
    @GET("/panels/{panel_id}/schedules/")
    Call<PaginatedResponse<ScheduleData>> getSchedules(@Path("panel_id") int panelId);

    @POST("/panels/{panel_id}/schedules/")
    Call<ScheduleData> addSchedule(@Path("panel_id") int panelId, @Body ScheduleData body);

    @PATCH("/panels/{panel_id}/schedules/{schedule_id}/")
    Call<ScheduleData> updateSchedule(@Path("panel_id") int panelId, @Path("schedule_id") int scheduleId, @Body ScheduleData body);

    /**
     * Returns the raw ResponseBody with no conversion, so the caller reads only the status or the
     * plain body.
     */
    @DELETE("/panels/{panel_id}/schedules/{schedule_id}/")
    Call<ResponseBody> deleteSchedule(@Path("panel_id") int panelId, @Path("schedule_id") int scheduleId);
}
