/*
 * Gson model for an error body returned by the server.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error")
    val error: String?,
    @SerializedName("detail", alternate = ["error_description","message"])
    val detail: String?
)
