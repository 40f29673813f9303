package com.galvinix.gateway.suricataCore.services

const val TAG = "IThinkUDPProtocol"

var deviceIP: String? = null

const val DISCOVERY_TIMEOUT: Long = 30000

// The cameras listen for commands on this UDP port.
const val PORT = 8888

const val BROADCAST_ADDRESS = "255.255.255.255"

const val REQUEST_TIMEOUT = 10000

const val BUFFER_SIZE = 4096
