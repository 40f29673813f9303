/*
 * Reads the Ethernet info cached on the current panel data, or null when no panel data or info
 * exists.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.EthernetInfo

internal object EthernetInfoGetter : () -> EthernetInfo? {
  override fun invoke(): EthernetInfo? {
    return currentPanelData()?.ethernetInfo
  }
}
