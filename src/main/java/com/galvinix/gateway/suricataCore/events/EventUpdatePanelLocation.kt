package com.galvinix.gateway.suricataCore.events

import android.location.Location

/**
 * Location changed.
 * If @param location is not null, the location has changed
 * otherwise location has returned null
 */
data class EventUpdatePanelLocation(
    val location: Location? = null
)
