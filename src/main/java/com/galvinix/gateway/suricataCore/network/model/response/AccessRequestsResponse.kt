/*
 * Wraps a list of AccessRequest objects read from the "result" key.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class AccessRequestsResponse {
        @SerializedName("result")
        val result = ArrayList<AccessRequest>()
}
