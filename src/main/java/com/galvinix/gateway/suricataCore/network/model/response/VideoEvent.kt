package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * A recorded camera event. timestamp is in epoch milliseconds; the last of videos is the one
 * played.
 */
class VideoEvent {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("timestamp")
    var timestamp: Long? = null

    @SerializedName("thumbnail_base64")
    var thumbnailBase64: String? = null

    @SerializedName("videos")
    var videos: List<Video>? = null

    @SerializedName("device")
    var device: Device? = null

    class Video {
        @SerializedName("name")
        var name: String? = null
    }

    class Device {
        @SerializedName("device_display_name")
        var deviceDisplayName: String? = null
    }
}
