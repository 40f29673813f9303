package com.galvinix.gateway.suricataCore.events

/**
 * Event payload wrapping a single integer value that handlers interpret.
 */
data class EventGetUserRegistrationInAssaInfo(val value:Int)
