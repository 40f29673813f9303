package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Event
import com.galvinix.gateway.suricataCore.network.model.response.Picture

/**
 * Event submitted to [EventBus] to fire when it's time to show pictures,
 * optionally starting from the given event or picture.
 */
data class EventShowPictures(val event: Event? = null, val picture: Picture? = null)
