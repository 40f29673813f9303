/*
 * Echoes an access request id, which is nullable here, unlike in EventRejectAssaRequest.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRejectAssaRequestDone(val accessRequestId: String?)
