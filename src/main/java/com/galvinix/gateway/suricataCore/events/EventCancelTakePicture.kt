/*
 * Immutable value holder carrying a single integer zone id, compared by value.
 */
package com.galvinix.gateway.suricataCore.events

data class EventCancelTakePicture(val zoneId: Int)
