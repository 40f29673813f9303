/*
 * Holds one non-null string name; two instances are equal when the names match.
 */
package com.galvinix.gateway.suricataCore.events

data class EventEditDeviceNameCanceled(val deviceName: String)
