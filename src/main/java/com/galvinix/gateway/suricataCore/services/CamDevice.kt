package com.galvinix.gateway.suricataCore.services

/**
 * A Wi-Fi camera found by IThinkDiscovery: the address it answered from and the JSON it sent.
 */
data class CamDevice(val ip: String, val info: String)
