/*
 * Holds one read-only success flag; as a plain class, instances compare by identity.
 */
package com.galvinix.gateway.suricataCore.events

class EventPanelLoaded(val success: Boolean)
