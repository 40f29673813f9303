/*
 * Holds a Wi-Fi configuration from Gson, made up of connection config items, an enabled flag and
 * an id, all private with no accessors.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class WifiConfig {

    @SerializedName("conn_config")
    private var connConfig: List<ConnConfigItem>? = null

    @SerializedName("enabled")
    private var enabled: Boolean = false

    @SerializedName("id")
    private var id: String? = null
}
