/*
 * Returns the current panel's cached pictures list, or null when there is no panel data or list.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Picture

internal object PicturesGetter : () -> ArrayList<Picture>? {
  override fun invoke(): ArrayList<Picture>? {
    return currentPanelData()?.pictures
  }
}
