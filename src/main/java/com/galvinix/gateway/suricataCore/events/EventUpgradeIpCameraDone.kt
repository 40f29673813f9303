/*
 * Event data holding only an optional Throwable, which is null when omitted.
 */
package com.galvinix.gateway.suricataCore.events

data class EventUpgradeIpCameraDone(val error: Throwable? = null)
