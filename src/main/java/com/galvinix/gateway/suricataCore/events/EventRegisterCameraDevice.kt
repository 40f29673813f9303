/*
 * Carries a device name and serial number, both as non-null strings.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRegisterCameraDevice(
    val name: String,
    val serialNumber: String
)
