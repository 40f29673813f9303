/*
 * Password-reset confirmation body with two copies of the new password plus the token and uid,
 * each one private, nullable and starting as null.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

class ResetPswdConfirmationRequest {
    @SerializedName("new_password1") private var newPassword1: String? = null
    @SerializedName("new_password2") private var newPassword2: String? = null
    @SerializedName("token")         private var token: String? = null
    @SerializedName("uid")           private var uid: String? = null
}
