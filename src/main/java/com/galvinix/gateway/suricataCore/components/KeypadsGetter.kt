/*
 * Returns the keypads held on the current panel data as base devices, or null if none are cached.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice

internal object KeypadsGetter : () -> List<BaseDevice>? {
  override fun invoke(): List<BaseDevice>? {
    return currentPanelData()?.keypads
  }
}
