/*
 * Caches stream data under the request's deviceUid, the key FindStreamData reads; a null deviceUid
 * throws NullPointerException once the map exists.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.StreamData

internal class PutStreamData(
    private val reqData: ComponentData.StreamRequestData
) : (StreamData) -> Unit {
    override fun invoke(streamData: StreamData) {
        currentPanelData()?.streamDataMap?.put(reqData.deviceUid!!, streamData)
    }
}
