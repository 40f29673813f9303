/*
 * Maps the field names in a server error response to enum constants; each constant keeps every
 * accepted key in valueList, and fromValue looks a key up there.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

enum class eErrorField(vararg values: String) {

    @SerializedName("non_field_errors")
    NonFieldError("non_field_errors"),

    @SerializedName("username")
    UserName("username"),

    @SerializedName("old_password")
    OldPassword("old_password"),

    @SerializedName(value = "password1", alternate = ["new_password1", "password"])
    Password("password1", "new_password1", "password"),

    @SerializedName(value = "password2", alternate = ["new_password2"])
    Password2("password2", "new_password2"),

    @SerializedName("last_name")
    LastName("last_name"),

    @SerializedName("first_name")
    FirstName("first_name"),

    @SerializedName("email")
    Email("email"),
    ;

    val valueList: List<String>


    init {

        valueList = values.asList()
    }

    companion object {

        fun fromValue(value: String): eErrorField {

            // Scans constants in declaration order and returns the first whose valueList contains
            // the key, so new_password1 gives Password; an unknown key falls back to
            // NonFieldError.
            val eEnum = values()
            for (item in eEnum.indices) {

                if (eEnum[item].valueList.contains(value)) {
                    return eEnum[item]
                }
            }

            return NonFieldError
        }
    }
}
