/*
 * Stores the given Ethernet info on the current panel data; with no current panel data, the value
 * is dropped.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.EthernetInfo

internal object EthernetInfoSaver : (EthernetInfo) -> Unit {
  override fun invoke(it: EthernetInfo) {
    currentPanelData()?.ethernetInfo = it
  }
}
