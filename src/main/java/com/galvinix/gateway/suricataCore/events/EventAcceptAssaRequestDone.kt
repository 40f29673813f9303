/*
 * Carries one nullable lock id; two instances with null ids compare equal.
 */
package com.galvinix.gateway.suricataCore.events

data class EventAcceptAssaRequestDone(
    val lockId: String?
)
