package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

/**
 * Wraps one IpCamera; copy() can produce an equal-shaped event for another camera.
 */
data class EventArmIpCamera(
    val camera: IpCamera
)
