/*
 * Replaces the output whose id is outputId with the given one in place; with no match or no panel
 * data the list stays unchanged.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Output

internal class ReplaceOutputById(private val outputId: Int) : (Output) -> Unit {
    override fun invoke(output: Output) {
        val index = currentPanelData()?.outputs?.indexOfFirst { it.id == outputId }
        if (index != null && index != -1) {
            // Removing and then inserting at the same index keeps the neighbours in order, e.g. a
            // match at 2 is replaced at 2.
            currentPanelData()?.outputs?.removeAt(index)
            currentPanelData()?.outputs?.add(index, output)
        }
    }
}
