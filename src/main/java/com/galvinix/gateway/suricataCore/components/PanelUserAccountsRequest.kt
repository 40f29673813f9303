/*
 * Turns a panel id, a page number, a page size and an optional sort string into a Retrofit call
 * for one page of user accounts. No request is made until the caller executes or enqueues the
 * returned call.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.UserAccount
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

internal class PanelUserAccountsRequest(
    private val api: PanelsApi
) : (Int, Int, Int, String?) -> Call<PaginatedResponse<UserAccount>> {

    override fun invoke(
        panelId: Int,
        page: Int,
        size: Int,
        sort: String?
    ) = api.getPanelUserAccounts(panelId, page, size, sort)
}
