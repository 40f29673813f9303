/*
 * Returns the current panel's lockAccessRequests, the list SetLockAccessRequests replaces, or null
 * when there is no current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.AccessRequest

internal object LockAccessRequestsGetter : () -> ArrayList<AccessRequest>? {
    override fun invoke(): ArrayList<AccessRequest>? {
        return currentPanelData()?.lockAccessRequests
    }
}
