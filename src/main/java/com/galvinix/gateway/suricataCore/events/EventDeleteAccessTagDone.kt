/*
 * Holds a nullable state string, which must always be passed, plus an optional error that is null
 * by default.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteAccessTagDone(
    val accessTagState: String?,
    val error: Throwable? = null
)
