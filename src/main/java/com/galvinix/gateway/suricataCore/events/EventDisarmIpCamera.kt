/*
 * Wraps one non-null IpCamera; equality and copy are generated from it.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

data class EventDisarmIpCamera(val camera: IpCamera)
