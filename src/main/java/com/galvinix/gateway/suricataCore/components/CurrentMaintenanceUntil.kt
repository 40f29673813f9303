/*
 * Returns the maintenance end date from the current panel data, or null when either is absent.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import java.util.Date

object CurrentMaintenanceUntil : () -> Date? {
    override fun invoke(): Date? {
        return currentPanelData()?.maintenanceUntil
    }
}
