/*
 * Pairs an old and a new password string in one immutable, value-compared object.
 */
package com.galvinix.gateway.suricataCore.events

data class EventChangePassword(val oldPassword: String, val newPassword: String)
