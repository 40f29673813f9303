package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.model.response.Zone

/**
 * Event fired when a request to take a still from a camera has finished.
 *
 * @param camera The camera this new picture came from.
 * @param picture Included if the take request was successful, otherwise null.
 * @param error Included if the take request was not successful, otherwise null.
 */
data class EventTakePictureDone(
        val camera: Zone,
        val picture: Picture? = null,
        val error: Throwable? = null)
