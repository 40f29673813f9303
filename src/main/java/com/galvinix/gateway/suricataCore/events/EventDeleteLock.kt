/*
 * Holds one non-null string identifier, with equals, hashCode and copy generated from it.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteLock(val lockId: String)
