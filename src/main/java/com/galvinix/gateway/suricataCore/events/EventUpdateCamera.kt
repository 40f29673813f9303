/*
 * Pairs an IpCamera with a separate name string given alongside it.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.response.IpCamera

data class EventUpdateCamera(val camera: IpCamera, val name: String)
