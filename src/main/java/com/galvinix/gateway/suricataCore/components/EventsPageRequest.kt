/*
 * Builds an unexecuted Retrofit Call for one page of a panel's events, passing the panel ID, page
 * number, limit and order string unchanged to PanelsApi.getEvents.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Event
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.services.PanelsApi
import retrofit2.Call

private class EventsPageRequest(private val api: PanelsApi) : (Int, Int, Int, String) -> Call<PaginatedResponse<Event>> {
  override fun invoke(panelID: Int, page: Int, limit: Int, order: String): Call<PaginatedResponse<Event>> {
    return api.getEvents(panelID, page, limit, order)
  }
}
