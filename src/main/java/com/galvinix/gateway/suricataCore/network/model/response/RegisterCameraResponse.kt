/*
 * Carries the reply to a camera registration as Gson maps it: a message, REST and WebSocket entry
 * points, and a nested key and secret pair; any absent key stays null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class RegisterCameraResponse  {
    @SerializedName("api")
    var api: ApiData? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("rest_url")
    var restEntryPoint: String? = null

    @SerializedName("ws_entry_point")
    var wsEntryPoint: String? = null

    class ApiData {
        @SerializedName("key")
        var key: String? = null

        @SerializedName("secret")
        var secret: String? = null
    }
}
