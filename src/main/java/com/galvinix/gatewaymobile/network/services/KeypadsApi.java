/*
 * Declares one Retrofit PUT that replaces a keypad's data, sending the cpUser value as a request
 * header.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.Keypad;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface KeypadsApi {
    @PUT("/panels/{panel_id}/keypads/{keypad_id}/")
    Call<Keypad> updateKeypadData(
            @Header("X-Crow-CP-User") String cpUser,
            @Path("panel_id")int panelId,
            @Path("keypad_id")int keypadId,
            @Body Keypad keypadData
    );
}
