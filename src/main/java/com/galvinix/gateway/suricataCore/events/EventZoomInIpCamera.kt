/*
 * Event data pairing a uid string with a ZoomVideoRequest; both are required.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.request.ZoomVideoRequest

data class EventZoomInIpCamera(
    val uid: String,
    val zoomVideoRequest: ZoomVideoRequest
)
