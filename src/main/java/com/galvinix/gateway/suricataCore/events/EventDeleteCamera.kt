/*
 * Wraps a single IpCamera instance in an immutable holder compared by value.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

data class EventDeleteCamera(val camera: IpCamera)
