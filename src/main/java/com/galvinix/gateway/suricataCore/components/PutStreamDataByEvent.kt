/*
 * Caches stream data under eventId + videoName, matching FindStreamDataByEvent's key and replacing
 * any earlier entry; nothing is stored when panel data or its map is null.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.StreamData

internal class PutStreamDataByEvent(
    private val reqData: ComponentData.StreamRequestData
) : (StreamData) -> Unit {
    override fun invoke(streamData: StreamData) {
        currentPanelData()?.streamDataMap?.put(reqData.eventId + reqData.videoName, streamData)
    }
}
