/*
 * Returns DataRepo.get().panels, the property PanelsPageHandler clears and appends page by page.
 */
package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.Panel

internal object PanelsGetter : () -> ArrayList<Panel> {

    override fun invoke(): ArrayList<Panel> {
        return DataRepo.get().panels
    }

}
