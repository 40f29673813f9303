/*
 * Carries one read-only Int area id; no range is checked here.
 */
package com.galvinix.gateway.suricataCore.events

data class EventRequestPanicAlarm(val areaId: Int)
