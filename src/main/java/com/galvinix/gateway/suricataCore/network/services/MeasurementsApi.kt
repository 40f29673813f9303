/*
 * Declares Retrofit calls for panel measurements: the latest values keyed by zone string, and a
 * history for one device interface over a period.
 */
package com.galvinix.gateway.suricataCore.network.services

import com.galvinix.gateway.suricataCore.network.model.response.Measurement
import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone
import com.google.gson.annotations.SerializedName
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path

interface MeasurementsApi {

    @GET("/panels/{panel_id}/dect/measurements/latest/by_zone/")
    fun getLatestMeasurementsByZone(
        @Path("panel_id") panelId: Int
    ): Call<HashMap<String, MeasuresByZone>>

    /**
     * offset is a non-null Int that defaults to 0, so it is always sent. For example, duration
     * "day" for device 3, interface 1 on panel 7 ends in /3/interface/1/?duration=day&offset=0.
     */
    @GET("/panels/{panel_id}/measurements/{device_type}/{device_id}/interface/{interface_id}/")
    fun getMeasurementsByPeriod(
        @Path("panel_id") panelId: Int,
        @Path("device_type") type: Measurement.DeviceType,
        @Path("device_id") deviceId: Int,
        @Path("interface_id") interfaceId: Int,
        @retrofit2.http.Query("duration") time: String,
        @retrofit2.http.Query("offset") offset: Int = 0
    ): Call<List<Measurement>>

    enum class TimeUnit {
        @SerializedName("hour") hour,
        @SerializedName("day") day,
        @SerializedName("month") month,
        @SerializedName("year") year
    }
}
