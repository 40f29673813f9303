/*
 * Pairs a DataType tag with an untyped, nullable payload that receivers must cast before use.
 */
package com.galvinix.gateway.suricataCore.events

data class EventReceivedData(
    val type: DataType,
    val data: Any?
)
