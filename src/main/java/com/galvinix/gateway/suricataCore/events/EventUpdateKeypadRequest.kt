/*
 * Pairs a user ID string with the Keypad it goes with.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Keypad

data class EventUpdateKeypadRequest(val userId: String, val keypad: Keypad)
