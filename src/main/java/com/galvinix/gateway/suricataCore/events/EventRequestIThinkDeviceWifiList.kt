package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.services.CamDevice

/**
 * Solicitar las redes wifi disponibles
 * */
data class EventRequestIThinkDeviceWifiList(var device:CamDevice) {

}
