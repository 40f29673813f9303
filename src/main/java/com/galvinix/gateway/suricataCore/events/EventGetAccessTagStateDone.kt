/*
 * Combines an integer identifier, a state string that may be null and a required Boolean flag.
 */
package com.galvinix.gateway.suricataCore.events

data class EventGetAccessTagStateDone(val userId: Int, val state: String?, val isLearned: Boolean)
