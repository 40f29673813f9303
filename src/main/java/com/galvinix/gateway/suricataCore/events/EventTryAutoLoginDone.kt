/*
 * Carries one success flag; data class equality compares only that flag.
 */
package com.galvinix.gateway.suricataCore.events

data class EventTryAutoLoginDone(val isSuccess: Boolean)
