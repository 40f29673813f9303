/*
 * Gson fills the fields from keys that differ from their names: "destination" goes to phoneNumber
 * and "active" to isActive. All four fields have getters and setters, so the object can be edited
 * and serialized again under the same keys.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * One of the panel's report channels: where it reports events and whether it does.
 */
public class ReportChannel {

    @SerializedName("id")
    private int id;

    @SerializedName("destination")
    private String phoneNumber;

    @SerializedName("active")
    private boolean isActive;

    @SerializedName("type")
    private int type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
