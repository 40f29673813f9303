package com.galvinix.gatewaymobile.models;

import com.galvinix.gatewaymobile.network.model.response.BaseDevice;

/**
 * A panel user's pendant, shown in the device list. The id is the user's pendant id.
 */
public class PendantModel extends BaseDevice {

    private String userName;

    public PendantModel() {
        this.deviceType = 6;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
