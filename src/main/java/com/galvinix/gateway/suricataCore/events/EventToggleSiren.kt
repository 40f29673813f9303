/*
 * Carries an on/off flag and a message that may be null.
 */
package com.galvinix.gateway.suricataCore.events

data class EventToggleSiren(val isOn: Boolean, val message: String?)
