/*
 * Wraps a Panel reference that may be null; construction accepts null.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.Panel

data class EventEditPanel(val panel: Panel?)
