/*
 * Carries a single non-null accessRequestId string and nothing else.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRejectAssaRequest(
    val accessRequestId: String
)
