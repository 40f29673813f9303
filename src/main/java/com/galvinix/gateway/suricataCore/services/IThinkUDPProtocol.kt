package com.galvinix.gateway.suricataCore.services

const val TAG = "IThinkUDPProtocol"

var deviceIP: String? = null

const val DISCOVERY_TIMEOUT: Long = 30000
