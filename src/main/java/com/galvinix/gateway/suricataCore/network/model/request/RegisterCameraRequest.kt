/*
 * Gson request body for registering a camera, where name is required and device_id may stay null.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class RegisterCameraRequest(
    @SerializedName("device_id") val deviceId: String? = null,
    @SerializedName("name") val name: String
)
