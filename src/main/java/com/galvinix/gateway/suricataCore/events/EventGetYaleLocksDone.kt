package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.YaleLock

/**
 * Result payload holding a mutable ArrayList of locks, or null in its place.
 */
data class EventGetYaleLocksDone(val yaleLocks:ArrayList<YaleLock>?)
