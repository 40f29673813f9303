/*
 * Returns the current panel data's devices, or null when there is no panel data or no devices
 * list.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice

internal object DevicesGetter : () -> ArrayList<BaseDevice>? {

    override fun invoke(): ArrayList<BaseDevice>? {
        return currentPanelData()?.devices
    }

}
