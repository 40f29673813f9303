/*
 * Non-null coordinate pair that Gson writes as longitude and latitude numbers, nested inside
 * PanicRequestBody.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class LongLat (
    @SerializedName("longitude" ) val longitude: Double,
    @SerializedName("latitude"  ) val latitude: Double
)
