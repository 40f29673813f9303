package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's profile, as GET and PUT /auth/user/ carry it.
 */
public class User {

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    public User(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
