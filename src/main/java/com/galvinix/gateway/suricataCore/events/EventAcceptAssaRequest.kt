/*
 * Immutable value pairing an access request id with a lock id; equality compares both.
 */
package com.galvinix.gateway.suricataCore.events

data class EventAcceptAssaRequest(
    val accessRequestId: String,
    val lockId: String
)
