package com.galvinix.gateway.suricataCore.events

/**
 * Peticion de informacion relativa a iot
 * */
class EventRequestIotInfo
