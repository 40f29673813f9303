/*
 * Carries a user code string and an integer user id together, immutably.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteAccessTag(val userCode: String, val userId: Int)
