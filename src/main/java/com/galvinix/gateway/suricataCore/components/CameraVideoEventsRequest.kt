/*
 * Exposes the camera video-events endpoint as a plain five-argument function value, so callers can
 * pass the query around without holding IpCamerasApi.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.VideoEvent
import com.galvinix.gateway.suricataCore.network.services.IpCamerasApi
import retrofit2.Call

class CameraVideoEventsRequest(private val api: IpCamerasApi) : ((Int, String, Int, Int, String?) -> Call<PaginatedResponse<VideoEvent>>) {
    /**
     * Returns the Call unexecuted; the caller runs it.
     */
    override fun invoke(cameraId: Int, eventType: String, page: Int, pageSize: Int, filter: String?) =
            api.getCameraVideoEvents(cameraId, eventType, page, pageSize, filter)
}
