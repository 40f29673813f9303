/*
 * Gson request body for creating an account: the email, the password entered twice, the username
 * and the last and first names, all nullable and private and written under the keys given here.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class SignUpRequest(
    @SerializedName("email"      ) private val email: String?,
    @SerializedName("password1"  ) private val password1: String?,
    @SerializedName("password2"  ) private val password2: String?,
    @SerializedName("username"   ) private val username: String?,
    @SerializedName("last_name"  ) private val lastName: String?,
    @SerializedName("first_name" ) private val firstName: String?
)
