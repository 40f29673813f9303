/*
 * Replaces the current panel's GSM info with the given value, which CurrentGsmInfo reads back;
 * does nothing when there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.GsmInfo

object SetCurrentGsmInfo : (GsmInfo) -> Unit {
    override fun invoke(gsmInfo: GsmInfo) {
        currentPanelData()?.gsmInfo = gsmInfo
    }
}
