/*
 * Returns the current panel's first output whose id equals outputId, or null when panel data,
 * outputs or a match is absent.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Output

internal class FindOutputById(private val outputId: Int) : () -> Output? {
    override fun invoke(): Output? {
        return currentPanelData()?.outputs?.find { it.id == outputId }
    }
}
