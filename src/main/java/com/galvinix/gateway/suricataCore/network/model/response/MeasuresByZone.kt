/*
 * Pairs a zone name with its list of measurements; both the name and the list may be null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class MeasuresByZone(
    @SerializedName("name")
    val name: String?,
    @SerializedName("values")
    val values: List<Measurement>?
)
