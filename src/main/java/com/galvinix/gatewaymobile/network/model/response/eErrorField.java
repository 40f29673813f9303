/*
 * Maps the field names of server validation errors to constants, both when Gson parses error keys
 * and when code passes a raw key string to fromValue.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public enum eErrorField {
    @SerializedName("non_field_errors")
    NonFieldError("non_field_errors"),
    @SerializedName("username")
    UserName("username"),
    /**
     * Gson accepts any listed alternate name when parsing but writes only "password1" when
     * serializing; the constructor strings mirror these names for fromValue.
     */
    @SerializedName(value = "password1", alternate = {"new_password1", "password"})
    Password("password1", "new_password1", "password"),
    @SerializedName(value = "password2", alternate = {"new_password2"})
    Password2("password2", "new_password2"),
    @SerializedName("last_name")
    LastName("last_name"),
    @SerializedName("first_name")
    FirstName("first_name"),
    @SerializedName("email")
    Email("email");

    private List<String> valueList;

    eErrorField(String... valueList) {
        this.valueList = Arrays.asList(valueList);
    }

    /**
     * Returns the first constant whose name list holds val, in declaration order. For example,
     * "new_password2" gives Password2, while "phone" or null matches nothing and falls back to
     * NonFieldError.
     */
    public static eErrorField fromValue(String val) {
        for (eErrorField error : values()) { // make sure errorField val looped is in its valueList
            if (error.valueList.contains(val)) {
                return error;
            }
        }

        return NonFieldError;// if can't find in values then probably eErrorField was not defined for it.
    }
}
