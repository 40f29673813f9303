/*
 * Overwrites the current panel's Wi-Fi info, which CurrentWifiInfo returns; does nothing when
 * there is no current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.WifiInfo

object SetCurrentWifiInfo : (WifiInfo) -> Unit {
    override fun invoke(wifiInfo: WifiInfo) {
        currentPanelData()?.wifiInfo = wifiInfo
    }
}
