/*
 * A marker class with no payload; instances compare by identity.
 */
package com.galvinix.gateway.suricataCore.events

class EventRequestCurrentConnectedWifiNetworkSsid
