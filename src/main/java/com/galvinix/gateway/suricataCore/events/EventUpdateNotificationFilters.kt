/*
 * Wraps a whole Panel value as body and compares by value.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Panel

data class EventUpdateNotificationFilters(val body: Panel)
