/*
 * Wraps one NotificationsEmailData; equality delegates to that object's own equals.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData

data class EventAddNotificationsEmail(
    val email: NotificationsEmailData
)
