/*
 * Turns an id into an unexecuted Retrofit call to PanelCommApi.getGsmInfo, whose result
 * SetCurrentGsmInfo can store.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.GsmInfo
import com.galvinix.gateway.suricataCore.network.services.PanelCommApi
import retrofit2.Call

internal class GsmInfoRequest(private val api: PanelCommApi) : (Int) -> Call<GsmInfo> {
    override fun invoke(id: Int) = api.getGsmInfo(id)
}
