/*
 * Builds an unexecuted Retrofit Call that lists a panel's zones through ZonesApi; the resulting
 * list is what ShortcutZonesSaver accepts.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.network.services.ZonesApi
import retrofit2.Call

internal class ShortcutZonesRequest(private val api: ZonesApi) : (Int) -> Call<List<Zone>> {
  override fun invoke(panelID: Int): Call<List<Zone>> {
    return api.getZonesForPanel(panelID)
  }
}
