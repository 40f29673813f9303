package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

/**
 * Event payload holding the non-null camera item that the camera screen should show.
 */
data class EventOpenCameraScreen(val item: IpCamera)
