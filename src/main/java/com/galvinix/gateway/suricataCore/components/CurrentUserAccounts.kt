/*
 * Returns the user account list stored on the current panel data, or null when either one is
 * missing.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.UserAccount

object CurrentUserAccounts : () -> ArrayList<UserAccount>? {
    override fun invoke(): ArrayList<UserAccount>? = currentPanelData()?.users
}
