/*
 * Holds a name, wifi credentials and a settingUid as mutable strings.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRequestIotDeviceBind(
    var name: String,
    var wifiSsid: String,
    var wifiPassword: String,
    var settingUid: String
)
