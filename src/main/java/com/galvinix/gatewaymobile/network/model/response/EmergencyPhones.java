package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The panel's whole list of emergency phone numbers, by index.
 */
public class EmergencyPhones {

    @SerializedName("phone")
    private List<String> phones;

    public void setPhones(List<String> phones) {
        this.phones = phones;
    }
}
