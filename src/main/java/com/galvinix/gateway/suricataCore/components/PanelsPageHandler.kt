package com.galvinix.gateway.suricataCore.components

import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.Panel

internal object PanelsPageHandler : (PaginatedResponse<Panel>) -> Unit {

    override fun invoke(it: PaginatedResponse<Panel>) {
        // The first page replaces the stored panels; later pages are appended
        if (it.previous == null) {
            DataRepo.get().panels.clear()
        }
        // Null results add nothing, so a first page with null results leaves the stored list
        // empty.
        DataRepo.get().panels.addAll(it.results ?: ArrayList())
    }

}
