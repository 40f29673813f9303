package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

/**
 * Event submitted to [EventBus] to fire when it's time to show the stream of an ip camera.
 */
data class EventShowCameraStream(val item: IpCamera)
