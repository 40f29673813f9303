/*
 * Builds the unexecuted Retrofit Call that fetches radio info for a panel ID through PanelCommApi,
 * like the Ethernet info request.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.RadioInfo
import com.galvinix.gateway.suricataCore.network.services.PanelCommApi
import retrofit2.Call

private class RadioInfoRequest(private val api: PanelCommApi) : (Int) -> Call<RadioInfo> {
  override fun invoke(panelID: Int): Call<RadioInfo> {
    return api.getRadioInfo(panelID)
  }
}
