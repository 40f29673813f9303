/*
 * Returns the GSM info held on the current panel data, or null when there is no current panel
 * data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.GsmInfo

object CurrentGsmInfo : () -> GsmInfo? {
    override fun invoke(): GsmInfo? = currentPanelData()?.gsmInfo
}
