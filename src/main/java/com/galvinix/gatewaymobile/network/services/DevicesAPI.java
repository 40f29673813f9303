/*
 * Declares one Retrofit GET that fetches every device of a panel, parsed into a single Devices
 * object.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.Devices;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DevicesAPI {
    @GET("/panels/{panel_id}/devices/")
    Call<Devices> getDevicesForPanel(
            @Path("panel_id") int panelId
    );
}
