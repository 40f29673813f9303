/*
 * Holds one flag read from is_developer, exposed through a getter and setter, and Gson fills the
 * private field reflectively.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class EmployeeInfo {
    @SerializedName("is_developer")
    private boolean isDeveloper;

    public boolean isDeveloper() {
        return isDeveloper;
    }

    public void setDeveloper(boolean developer) {
        isDeveloper = developer;
    }
}
