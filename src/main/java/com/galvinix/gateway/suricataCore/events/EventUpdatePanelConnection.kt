package com.galvinix.gateway.suricataCore.events

/**
 * Will trigger when change of connection state happens.
 */
class EventUpdatePanelConnection
