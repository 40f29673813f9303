package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * One page of a list. next and previous are the links to the neighbouring pages, null on the last
 * and the first page.
 */
class PaginatedResponse<T> {
    @SerializedName("next")
    var next: String? = null

    @SerializedName("previous")
    var previous: String? = null

    @SerializedName("results")
    var results: List<T> = arrayListOf()
}
