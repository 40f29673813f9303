/*
 * Returns the current panel's string-keyed map of latest pictures, or null when there is no panel
 * data or map.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Picture

internal object LatestPicturesGetter : () -> HashMap<String, Picture>? {
  override fun invoke(): HashMap<String, Picture>? {
    return currentPanelData()?.latestPicturesMap
  }
}
