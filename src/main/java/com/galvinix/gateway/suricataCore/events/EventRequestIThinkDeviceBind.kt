package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.services.CamDevice

/**
 * Poner el dispositivo IThink en wifi
 * */
data class EventRequestIThinkDeviceBind(
    var device: CamDevice,
    var api_key: String,
    var api_secret: String,
    var wsEntryPoint:String,
    var restUrl:String,
    var wifi_ssid: String,
    var wifi_password: String
)
