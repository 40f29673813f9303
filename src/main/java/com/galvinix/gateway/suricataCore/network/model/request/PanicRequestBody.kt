/*
 * Gson request body that nests one LongLat under the key point, so the coordinates sit one level
 * down.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class PanicRequestBody(
    @SerializedName("point")
    val point: LongLat
)
