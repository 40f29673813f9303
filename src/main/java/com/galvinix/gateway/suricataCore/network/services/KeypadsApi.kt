/*
 * Declares one Retrofit PUT that replaces a keypad's data on a panel, sending the caller's user id
 * in a request header and the whole Keypad as the body.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.response.Keypad
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface KeypadsApi {
    @PUT("/panels/{panel_id}/keypads/{keypad_id}/")
    fun updateKeypadData(
        @Header("X-Crow-CP-User") userId: String,
        @Path("panel_id") panelId: Int,
        @Path("keypad_id") keypadId: Int,
        @retrofit2.http.Body keypad: Keypad
    ): Call<Keypad>
}
