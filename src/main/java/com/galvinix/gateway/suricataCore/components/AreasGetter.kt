/*
 * Lists the current panel's areas sorted by id, or null if there is no panel data or area map.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Area

internal object AreasGetter : () -> List<Area>? {
  override fun invoke(): List<Area>? {
    return currentPanelData()?.areasMap?.values?.sortedWith(AreaIdComparator())
  }
}
