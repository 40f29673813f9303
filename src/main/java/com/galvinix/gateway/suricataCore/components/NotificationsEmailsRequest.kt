/*
 * Turns a panel id, a page number, a page size and an optional sort string into a Retrofit call
 * for one page of notification emails. Nothing is sent until the caller executes or enqueues the
 * returned call.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

internal class NotificationsEmailsRequest(private val api: PanelsApi) :
    (Int, Int, Int, String?) -> Call<PaginatedResponse<NotificationsEmailData>> {
    override fun invoke(
        panelId: Int,
        page: Int,
        size: Int,
        sort: String?
    ): Call<PaginatedResponse<NotificationsEmailData>> =
        api.getNotificationsEmails(panelId, page, size, sort)
}
