/*
 * Fetches the panel's video-event list for key, storing an empty list when absent; null when no
 * panel data exists.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.VideoEvent

class VideoEventsLookup(private val key: String) : (() -> ArrayList<VideoEvent>?) {
    override fun invoke() = currentPanelData()?.videoEventsMap?.getOrPut(key) { arrayListOf() }
}
