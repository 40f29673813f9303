package com.galvinix.gateway.suricataCore.events

/**
 * Event indicating that the requested area state update could not be carried out.
 */
data class EventRequestUpdateAreaStateNotReady(val event: EventRequestUpdateAreaState)
