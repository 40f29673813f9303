/*
 * Gson request body with the old password and the new one entered twice, written under snake_case
 * keys from private constructor fields.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class ChangePasswordRequest(
    @SerializedName("old_password") private val oldPassword: String?,
    @SerializedName("new_password1") private val newPassword1: String?,
    @SerializedName("new_password2") private val newPassword2: String?
)
