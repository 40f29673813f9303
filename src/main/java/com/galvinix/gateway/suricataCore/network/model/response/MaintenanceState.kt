/*
 * Wraps one nullable date read from the maintenance_until key of a reply.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

import java.util.Date

data class MaintenanceState(
    @SerializedName("maintenance_until")
    val maintenanceUntil: Date?
)
