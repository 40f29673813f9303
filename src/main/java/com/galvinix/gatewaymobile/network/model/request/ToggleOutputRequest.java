/*
 * Request body whose only field, state, carries the on or off value passed to the constructor.
 */
package com.galvinix.gatewaymobile.network.model.request;

import com.google.gson.annotations.SerializedName;

public class ToggleOutputRequest {
    @SerializedName("state")
    public boolean state;

    public ToggleOutputRequest(boolean isOn) {
        this.state = isOn;
    }
}
