/*
 * Carries a nullable SSID string, so receivers must handle null.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRequestCurrentConnectedWifiNetworkSsidDone(
    val SSID: String?
)
