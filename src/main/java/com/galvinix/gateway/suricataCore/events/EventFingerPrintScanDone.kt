/*
 * Holds a mutable Boolean that defaults to false, and changing it also changes equals and hashCode
 * results.
 */
package com.galvinix.gateway.suricataCore.events

data class EventFingerPrintScanDone(var isSuccess: Boolean = false)
