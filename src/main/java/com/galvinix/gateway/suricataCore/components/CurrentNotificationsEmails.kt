/*
 * Returns the notification email list held on the current panel data, or null when there is no
 * panel data or no list.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData

object CurrentNotificationsEmails : () -> ArrayList<NotificationsEmailData>? {
    override fun invoke(): ArrayList<NotificationsEmailData>? = currentPanelData()?.notificationsEmails
}
