/*
 * Holds one integer user identifier; two instances are equal when the identifiers match.
 */
package com.galvinix.gateway.suricataCore.events

data class EventGetAccessTagState(val userId: Int)
