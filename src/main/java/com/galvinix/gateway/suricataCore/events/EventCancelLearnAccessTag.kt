/*
 * Immutable value holder carrying one integer user id, compared by value.
 */
package com.galvinix.gateway.suricataCore.events

data class EventCancelLearnAccessTag(val userId: Int)
