/*
 * Builds the Retrofit Call that lists a panel's keypads through PanelsApi, returning it unexecuted
 * for the given panel ID.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Keypad
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

private class KeypadsRequest(private val api: PanelsApi) : (Int) -> Call<List<Keypad>> {
  override fun invoke(panelID: Int): Call<List<Keypad>> {
    return api.getKeypads(panelID)
  }
}
