/*
 * Holds one integer user identifier, with equals, hashCode and copy generated from it.
 */
package com.galvinix.gateway.suricataCore.events

data class EventGetAccessTagStateFailed(val userId: Int)
