package com.galvinix.gateway.suricataCore.events

/**
 * Event payload holding one integer id that names where to navigate.
 */
data class EventNavigateTo(val id: Int)
