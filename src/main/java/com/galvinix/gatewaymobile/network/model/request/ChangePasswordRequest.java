package com.galvinix.gatewaymobile.network.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of POST /auth/password/change/. The new password goes out twice, as the server confirms
 * it.
 */
public class ChangePasswordRequest {

    @SerializedName("old_password")
    private final String oldPassword;

    @SerializedName("new_password1")
    private final String newPassword1;

    @SerializedName("new_password2")
    private final String newPassword2;

    public ChangePasswordRequest(String oldPassword, String newPassword) {
        this.oldPassword = oldPassword;
        this.newPassword1 = newPassword;
        this.newPassword2 = newPassword;
    }
}
