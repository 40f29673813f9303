/*
 * Replaces the current panel's outputs with a fresh ArrayList copy, so later in-place replacement
 * leaves the caller's list untouched.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.network.model.response.Output

internal object SetPanelOutputs : (List<Output>) -> Unit {
    override fun invoke(outputs: List<Output>) {
        currentPanelData()?.outputs = ArrayList(outputs)
    }
}
