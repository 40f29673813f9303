/*
 * Wraps one string-to-string HashMap; data class equality compares map contents.
 */
package com.galvinix.gateway.suricataCore.events

import java.util.HashMap

data class EventRequestIotDeviceBindDone(var res: HashMap<String, String>)
