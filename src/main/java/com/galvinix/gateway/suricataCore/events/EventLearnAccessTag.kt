package com.galvinix.gateway.suricataCore.events

/**
 * Event payload pairing a user code string with an integer user id.
 */
data class EventLearnAccessTag(val userCode: String, val userId: Int)
