/*
 * Extends BaseDevice and fixes deviceType at 7 in the constructor; the user name and tag id string
 * are filled in afterwards through setters.
 */
package com.galvinix.gatewaymobile.models;

import com.galvinix.gatewaymobile.network.model.response.BaseDevice;

/**
 * A panel user's access tag, shown in the device list.
 */
public class AccessTagModel extends BaseDevice {

    private String userName;
    private String accessTagIdStr;

    public AccessTagModel() {
        this.deviceType = 7;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setAccessTagIdStr(String accessTagIdStr) {
        this.accessTagIdStr = accessTagIdStr;
    }
}
