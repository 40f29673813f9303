/*
 * Pairs a read-only area id with a new state; the mutable force flag defaults to false.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.network.model.request.AreaStateRequest

data class EventRequestUpdateAreaState(val areaId: Int, val newState: AreaStateRequest.State,
                                       var force:Boolean = false)
