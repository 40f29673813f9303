/*
 * Gson request body that gives a zoom region by its top and left position and its size, all as
 * doubles.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class ZoomVideoRequest(
    @SerializedName("top")
    val top: Double,

    @SerializedName("left")
    val left: Double,

    @SerializedName("size")
    val size: Double
)
