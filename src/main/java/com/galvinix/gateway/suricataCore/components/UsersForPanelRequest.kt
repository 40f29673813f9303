/*
 * Turns an id into an unexecuted Retrofit call to InternalUsersApi.getUsersForPanel, whose list
 * result matches what SetInternalUsers takes.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PanelUser
import com.galvinix.gateway.suricataCore.network.services.InternalUsersApi
import retrofit2.Call

internal class UsersForPanelRequest(private val api: InternalUsersApi) : (Int) -> Call<List<PanelUser>> {
    override fun invoke(id: Int) = api.getUsersForPanel(id)
}
