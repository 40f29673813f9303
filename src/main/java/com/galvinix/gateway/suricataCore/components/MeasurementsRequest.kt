/*
 * Builds an unsent Retrofit call for a panel id's latest measurements, whose body is a map from
 * string keys to MeasuresByZone values.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone
import com.galvinix.gateway.suricataCore.network.services.MeasurementsApi

import retrofit2.Call

internal class MeasurementsRequest(private val api: MeasurementsApi)
    : (Int) -> Call<HashMap<String, MeasuresByZone>> {

    override fun invoke(panelId: Int): Call<HashMap<String, MeasuresByZone>> {
        return api.getLatestMeasurementsByZone(panelId)
    }

}
