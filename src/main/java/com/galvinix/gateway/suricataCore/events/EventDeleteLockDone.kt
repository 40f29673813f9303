/*
 * Holds one string identifier that may be null, so code reading it must handle absence.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteLockDone(val lockId: String?)
