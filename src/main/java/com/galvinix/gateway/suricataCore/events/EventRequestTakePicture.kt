/*
 * Holds one nullable Zone camera selection, so null is an accepted value.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Zone

data class EventRequestTakePicture(
    var selectedCamera: Zone?
)
