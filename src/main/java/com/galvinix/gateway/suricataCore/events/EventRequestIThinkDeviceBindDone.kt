/*
 * Carries a result message and a success flag as mutable fields.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRequestIThinkDeviceBindDone(var msg: String, var success: Boolean)
