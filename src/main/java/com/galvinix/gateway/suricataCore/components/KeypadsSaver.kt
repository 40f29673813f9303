/*
 * Assigns the given keypad list directly to the current panel data, without the ArrayList copy the
 * zone and output savers make.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice

internal object KeypadsSaver : (List<BaseDevice>) -> Unit {
  override fun invoke(it: List<BaseDevice>) {
    currentPanelData()?.keypads = it
  }
}
