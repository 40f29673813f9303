/*
 * Replaces the current panel's lockAccessRequests with the response's result, which
 * LockAccessRequestsGetter then returns; ignored when there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.AccessRequestsResponse

internal object SetLockAccessRequests : (AccessRequestsResponse) -> Unit {
    override fun invoke(response: AccessRequestsResponse) {
        currentPanelData()?.lockAccessRequests = response.result
    }
}
