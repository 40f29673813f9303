/*
 * Parses a Devices response into a list and stores it on the current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Devices

internal object DevicesSaver : (Devices) -> Unit {

    override fun invoke(it: Devices) {
        val deviceList = DeviceListParser(it).getDeviceList()
        // Without panel data, the parsed list is discarded.
        currentPanelData()?.let { currentPanelData ->
            currentPanelData.devices = deviceList
        }
    }

}
