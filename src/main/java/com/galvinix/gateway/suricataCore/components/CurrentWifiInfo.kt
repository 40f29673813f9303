/*
 * Returns the Wi-Fi info stored on the current panel data, or null when either one is missing.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.WifiInfo

object CurrentWifiInfo : () -> WifiInfo? {
    override fun invoke(): WifiInfo? {
        return currentPanelData()?.wifiInfo
    }
}
