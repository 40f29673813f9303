/*
 * Reads the radio info cached on the current panel data, or null when either is missing.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.RadioInfo

internal object RadioInfoGetter : () -> RadioInfo? {
  override fun invoke(): RadioInfo? {
    return currentPanelData()?.radioInfo
  }
}
