/*
 * Carries a single isOpen flag and compares by value as a data class.
 */
package com.galvinix.gateway.suricataCore.events

data class EventUpdateMaintenanceState(val isOpen: Boolean)
