/*
 * Stores a fresh ArrayList copy of the given zones on the current panel, and does nothing when
 * there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Zone

internal object ShortcutZonesSaver : (List<Zone>) -> Unit {
  override fun invoke(it: List<Zone>) {
    currentPanelData()?.zones = ArrayList(it)
  }
}
