package com.galvinix.gateway.suricataCore.events

/**
 * Asks for a password-reset e-mail to be sent to email.
 */
data class EventRecoverPassword(val email: String)
