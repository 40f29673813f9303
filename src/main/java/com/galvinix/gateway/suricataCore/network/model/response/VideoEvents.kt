/*
 * Wraps the list of video events found under the videoevents key.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class VideoEvents(@SerializedName("videoevents") val videoEvents: List<VideoEvent>)
