/*
 * Carries only a non-null locale string and no other fields.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRegisterUserInAssa(
    val locale: String
)
