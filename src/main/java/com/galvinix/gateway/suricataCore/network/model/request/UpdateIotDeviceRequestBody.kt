/*
 * Open request body naming a device node, one of its properties and the new value as a string;
 * ToggleSmartPlugRequest fills it with switch, on, and true or false.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

open class UpdateIotDeviceRequestBody(
    @SerializedName("node") var node: String,
    @SerializedName("property") var property: String,
    @SerializedName("value") var value: String
)
