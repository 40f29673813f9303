package com.galvinix.gateway.suricataCore.events

/**
 * Clears the zoom of the camera with this device uid.
 */
data class EventZoomOutIpCamera(val uid: String)
