/*
 * Replaces the current panel's internal user list, which CurrentInternalUsers reads; silently
 * skipped when there is no panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

object SetInternalUsers : (List<PanelUser>) -> Unit {
    override fun invoke(users: List<PanelUser>) {
        currentPanelData()?.internalUsers = users
    }
}
