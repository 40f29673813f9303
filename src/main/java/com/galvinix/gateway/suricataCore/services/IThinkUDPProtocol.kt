package com.galvinix.gateway.suricataCore.services

const val TAG = "IThinkUDPProtocol"

var deviceIP: String? = null

const val DISCOVERY_TIMEOUT: Long = 30000

// The cameras listen for commands on this UDP port. The setting "gateway.ithink" (host:port)
// points the broadcast and the port elsewhere, e.g. at a stand-in on this machine; without it
// these stay.
val PORT get() = System.getProperty("gateway.ithink")?.substringAfterLast(':')?.toInt() ?: 8888

val BROADCAST_ADDRESS get() = System.getProperty("gateway.ithink")?.substringBeforeLast(':') ?: "255.255.255.255"

const val REQUEST_TIMEOUT = 10000

const val BUFFER_SIZE = 4096
