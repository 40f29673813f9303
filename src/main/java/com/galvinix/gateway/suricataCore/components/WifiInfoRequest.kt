/*
 * Turns an id into an unexecuted Retrofit call to PanelCommApi.getWifiInfo, whose result
 * SetCurrentWifiInfo can store on the panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.WifiInfo
import com.galvinix.gateway.suricataCore.network.services.PanelCommApi
import retrofit2.Call

internal class WifiInfoRequest(private val api: PanelCommApi) : (Int) -> Call<WifiInfo> {
    override fun invoke(id: Int) = api.getWifiInfo(id)
}
