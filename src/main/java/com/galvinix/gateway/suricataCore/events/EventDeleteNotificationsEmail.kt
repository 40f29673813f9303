/*
 * Holds one integer identifier; two instances are equal when the integers match.
 */
package com.galvinix.gateway.suricataCore.events

data class EventDeleteNotificationsEmail(val emailId: Int)
