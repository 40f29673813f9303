package com.galvinix.gateway.suricataCore.events

/**
 * Event payload holding a nullable string id for the access request screen.
 */
data class EventOpenAccessRequestScreen(val id:String?)
