package com.galvinix.gateway.suricataCore.util.smil

import com.google.gson.annotations.SerializedName

/**
 * One stream of a camera's SMIL answer: its address and frame width.
 */
class VideoLink {
    @SerializedName("url")
    var url: String? = null

    @SerializedName("width")
    var width: Int? = null
}
