/*
 * Retrofit service that replaces a panel's report channel and its emergency phone settings by PUT.
 * Both calls send the caller's user code in the X-Crow-CP-User header next to the JSON body.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.EmergencyPhones;
import com.galvinix.gatewaymobile.network.model.response.ReportChannel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * PhoneNumbersApi: ALL
 * <p>
 * PUT - /panels/{panel_id}/report_channels/{channel_id}/
 * <p>
 * PUT - /panels/{panel_id}/communications/dect/
 */
public interface PhoneNumbersApi {
    /**
     * Both path ids are substituted into the URL, and the reply is parsed back into a
     * ReportChannel.
     */
    @PUT("/panels/{panel_id}/report_channels/{channel_id}/")
    Call<ReportChannel> updateReportChannel(@Header("X-Crow-CP-User") String userCode,
                                            @Path("panel_id") int panelId,
                                            @Path("channel_id") int channelId,
                                            @Body ReportChannel reportChannel);

    /**
     * The header value comes from the userCode argument on each call, so the caller has to supply
     * it for every request.
     */
    @PUT("/panels/{panel_id}/communications/dect/")
    Call<EmergencyPhones> updateEmergencyPhones(@Header("X-Crow-CP-User") String userCode,
                                                @Path("panel_id") int panelId,
                                                @Body EmergencyPhones emergencyPhones);
}
