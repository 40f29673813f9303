/*
 * Groups mutable device fields; type and mac may be null, but uid may not.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRegisterIotDevice(
    var panelId: Int,
    var name: String,
    var type: String?,
    var mac: String?,
    var uid: String
)
