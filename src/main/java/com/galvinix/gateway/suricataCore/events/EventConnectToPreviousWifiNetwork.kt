/*
 * Plain class with no fields, so its instances carry no data and compare by identity.
 */
package com.galvinix.gateway.suricataCore.events

class EventConnectToPreviousWifiNetwork()
