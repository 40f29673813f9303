/*
 * Gson model of a cellular modem configuration. Every property is a private val, so Gson can fill
 * it by reflection but nothing outside the class can read it. A missing boolean key stays false
 * and a missing string stays null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class GsmConfig{
    @SerializedName("id")
    private val id: String? = null

    @SerializedName("enabled")
    private val enabled: Boolean = false

    @SerializedName("sms")
    private val sms: Boolean = false

    @SerializedName("apn")
    private val apn: String? = null

    @SerializedName("user")
    private val user: String? = null

    @SerializedName("password")
    private val password: String? = null

    @SerializedName("pin_code")
    private val pinCode: String? = null

    @SerializedName("ussd")
    private val ussd: String? = null
}
