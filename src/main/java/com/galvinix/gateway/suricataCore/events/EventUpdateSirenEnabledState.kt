package com.galvinix.gateway.suricataCore.events

/**
 * @param sirenEnabled
 * True if Siren is enabled
 * False if siren is Disabled.
 */
data class EventUpdateSirenEnabledState(val sirenEnabled: Boolean)
