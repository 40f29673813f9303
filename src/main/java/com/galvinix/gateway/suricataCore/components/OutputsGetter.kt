/*
 * Returns the current panel's cached outputs list, which ShortcutOutputsSaver fills, or null
 * without panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Output

internal object OutputsGetter : () -> ArrayList<Output>? {
  override fun invoke(): ArrayList<Output>? {
    return currentPanelData()?.outputs
  }
}
