/*
 * Pairs a Keypad with an optional Throwable that defaults to null.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Keypad

data class EventUpdateKeypadDone(val keypad: Keypad, val error: Throwable? = null)
