/*
 * Reads a panel's troubles with GET and clears them with DELETE on the same path. The reset
 * returns a raw ResponseBody, which callers must close after use.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.response.Troubles
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Path

interface TroublesApi {

    @GET("/panels/{panel_id}/troubles/")
    fun getTroubles(@Path("panel_id") panelId: Int): Call<Troubles>

    @DELETE("/panels/{panel_id}/troubles/")
    fun resetTroubles(@Path("panel_id") panelId: Int): Call<ResponseBody>
}
