/*
 * Holds one mutable SSID string, and as a data class its equality follows that string's current
 * value.
 */
package com.galvinix.gateway.suricataCore.events

data class EventConnectToWifiNetwork(var SSID: String)
