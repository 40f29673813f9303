/*
 * Builds an unexecuted Retrofit Call for a page of one zone's pictures, forwarding panel ID, zone
 * ID, status, limit and order to PicturesApi.getZonePictures in that order; the four Int arguments
 * are positional, so a swap still compiles.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.services.PicturesApi
import retrofit2.Call

private class ZonePicturesRequest(private val api: PicturesApi) : (Int, Int, Int, Int, String) -> Call<PaginatedResponse<Picture>> {
  override fun invoke(panelID: Int, zoneId: Int, status: Int, limit: Int, order: String): Call<PaginatedResponse<Picture>> {
    return api.getZonePictures(panelID, zoneId, status, limit, order)
  }
}
