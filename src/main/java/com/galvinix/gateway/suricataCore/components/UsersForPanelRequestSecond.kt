/*
 * Builds the same InternalUsersApi.getUsersForPanel call as UsersForPanelRequest, turning an id
 * into an unexecuted Retrofit call for the panel user list.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser
import com.galvinix.gateway.suricataCore.network.services.InternalUsersApi
import retrofit2.Call

internal class UsersForPanelRequestSecond(private val api: InternalUsersApi) : (Int) -> Call<List<PanelUser>> {
    override fun invoke(id: Int) = api.getUsersForPanel(id)
}
