/*
 * Wraps one NotificationsEmailData value under the name email.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.NotificationsEmailData

data class EventUpdateNotificationsEmail(val email: NotificationsEmailData)
