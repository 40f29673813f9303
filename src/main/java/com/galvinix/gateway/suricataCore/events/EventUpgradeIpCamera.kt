/*
 * Event data wrapping one IpCamera; as a data class, instances compare by value.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

data class EventUpgradeIpCamera(
    val camera: IpCamera
)
