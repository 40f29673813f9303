package com.galvinix.gateway.suricataCore.events

/**
 * Event submitted to [EventBus] to fire when it's time to clear all api troubles.
 */
class EventResetTroubles
