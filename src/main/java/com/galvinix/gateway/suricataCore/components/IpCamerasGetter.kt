/*
 * Returns the current panel's ipCameras list, or null when there is no current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

internal object IpCamerasGetter : () -> ArrayList<IpCamera>? {
    override fun invoke(): ArrayList<IpCamera>? {
        return currentPanelData()?.ipCameras
    }
}
