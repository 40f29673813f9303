/*
 * Wraps currentPanel() as a no-argument function object, returning its Panel or null unchanged.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanel
import com.galvinix.gateway.suricataCore.network.model.response.Panel

internal object CurrentPanelGetter : () -> Panel? {

    override fun invoke(): Panel? {
        return currentPanel()
    }

}
