/*
 * Builds, without executing, the Retrofit Call that fetches Ethernet info for a panel ID through
 * PanelCommApi.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.EthernetInfo
import com.galvinix.gateway.suricataCore.network.services.PanelCommApi
import retrofit2.Call

private class EthernetInfoRequest(private val api: PanelCommApi) : (Int) -> Call<EthernetInfo> {
  override fun invoke(panelID: Int): Call<EthernetInfo> {
    return api.getEthernetInfo(panelID)
  }
}
