/*
 * Pairs one video event with its thumbnail as a Base64 string; either is null when its key is
 * absent.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class VideoEventResponse(
        @SerializedName("videoevent")
        val videoevent: VideoEvent?,
        @SerializedName("thumbnail_base64")
        val thumbnailBase64: String?
)
