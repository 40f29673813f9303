/*
 * Wraps a JSON result array; a missing key leaves the list empty, not null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class LocksResponse {
    @SerializedName("result")
    val result: ArrayList<YaleLock> = arrayListOf()
}
