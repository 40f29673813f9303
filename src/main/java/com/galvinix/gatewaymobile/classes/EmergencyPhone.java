package com.galvinix.gatewaymobile.classes;

/**
 * A phone number the panel dials, at its index in the panel's phone list.
 */
public class EmergencyPhone {

    private int serialNumber;
    private String phoneNumber;

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
