/*
 * Gson fills the private key field from the sign-up reply by reflection.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class SignUpResponse() {

    @SerializedName("key")
    private var key: String? = null

}
