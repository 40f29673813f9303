/*
 * Assigns the given map as the current panel's latest pictures map; with no current panel data,
 * the assignment is skipped.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Picture

internal object LatestPicturesSaver : (HashMap<String, Picture>) -> Unit {
  override fun invoke(it: HashMap<String, Picture>) {
    currentPanelData()?.latestPicturesMap = it
  }
}
