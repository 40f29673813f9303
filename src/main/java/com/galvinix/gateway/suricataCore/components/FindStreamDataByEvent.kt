/*
 * Reads stream data cached under eventId + videoName, the key PutStreamDataByEvent writes, so both
 * must build it identically; null when panel data, map or entry is absent.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.StreamData

internal class FindStreamDataByEvent(
    private val reqData: ComponentData.StreamRequestData
) : () -> StreamData? {
    override fun invoke(): StreamData? {
        return currentPanelData()?.streamDataMap?.get(reqData.eventId + reqData.videoName)
    }
}
