/*
 * Gson request body sending one optional locale string, null by default.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class LocaleRequest(
    @SerializedName("locale") val locale: String? = null
)
