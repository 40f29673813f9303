/*
 * Builds the unexecuted Retrofit Call for a panel's latest pictures from PicturesApi, returning a
 * string-keyed map of the type LatestPicturesSaver accepts.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.services.PicturesApi
import retrofit2.Call

internal class LatestPicturesRequest(private val api: PicturesApi) : (Int) -> Call<HashMap<String, Picture>> {
  override fun invoke(panelID: Int): Call<HashMap<String, Picture>> {
    return api.getLatestPicturesByZone(panelID)
  }
}
