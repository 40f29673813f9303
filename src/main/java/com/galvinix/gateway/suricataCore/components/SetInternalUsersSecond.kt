/*
 * Replaces the current panel's internal user list in the same way as SetInternalUsers; skipped
 * when there is no current panel data.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.PanelUser

object SetInternalUsersSecond : (List<PanelUser>) -> Unit {
    override fun invoke(users: List<PanelUser>) {
        currentPanelData()?.internalUsers = users
    }
}
