package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.model.response.Zone

/**
 * Event submitted to [EventBus] to fire when a camera has taken a new picture
 * that should be saved.
 */
data class EventSaveNewCameraPicture(val picture: Picture, val zone: Zone)
