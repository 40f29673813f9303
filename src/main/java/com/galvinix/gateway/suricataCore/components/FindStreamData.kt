/*
 * Reads the current panel's stream data cached under the request's deviceUid, the same key
 * PutStreamData writes; null when panel data, map or entry is missing.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.StreamData

internal class FindStreamData(
    private val reqData: ComponentData.StreamRequestData
) : () -> StreamData? {
    override fun invoke(): StreamData? {
        return currentPanelData()?.streamDataMap?.get(reqData.deviceUid)
    }
}
