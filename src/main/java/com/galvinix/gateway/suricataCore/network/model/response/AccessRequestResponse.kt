/*
 * Wraps a single AccessRequest that Gson reads from the "result" key.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class AccessRequestResponse {
    @SerializedName("result")
    var result: AccessRequest? = null
        private set
}
