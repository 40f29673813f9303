/*
 * Copies the given outputs into a new ArrayList on the current panel, so later changes to the
 * caller's list don't reach it.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Output

internal object ShortcutOutputsSaver : (List<Output>) -> Unit {
  override fun invoke(it: List<Output>) {
    currentPanelData()?.outputs = ArrayList(it)
  }
}
