package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice

/**
 * Event payload holding the non-null device item that the device screen should show.
 */
data class EventOpenDeviceScreen(val item: BaseDevice)
