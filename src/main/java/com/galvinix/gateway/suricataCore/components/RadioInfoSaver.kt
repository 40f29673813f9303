/*
 * Stores the given radio info on the current panel data, or drops it when there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.RadioInfo

internal object RadioInfoSaver : (RadioInfo) -> Unit {
  override fun invoke(it: RadioInfo) {
    currentPanelData()?.radioInfo = it
  }
}
