/*
 * Names a DataType to request; paging info and payload default to null, and useCache defaults to
 * true.
 */
package com.galvinix.gateway.suricataCore.events

import com.galvinix.gateway.suricataCore.components.ComponentData

data class EventRequestData(
    val type: DataType,
    val pagingInfo: ComponentData.PagingInfo? = null,
    val requestData: Any? = null,
    val useCache: Boolean = true
)
