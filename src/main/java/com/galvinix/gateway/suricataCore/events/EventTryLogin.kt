/*
 * Carries login credentials and a remember flag; loadSavedPanel is false when omitted.
 */
package com.galvinix.gateway.suricataCore.events

data class EventTryLogin(
    val userName: String,
    val password: String,
    val rememberPassword: Boolean,
    val loadSavedPanel: Boolean = false
)
