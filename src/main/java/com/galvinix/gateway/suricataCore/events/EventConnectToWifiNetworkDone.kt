/*
 * Wraps the connect request it answers with an optional error that is null by default, and both
 * fields can be reassigned.
 */
package com.galvinix.gateway.suricataCore.events

data class EventConnectToWifiNetworkDone(
    var data: EventConnectToWifiNetwork,
    var error: Throwable? = null
)
