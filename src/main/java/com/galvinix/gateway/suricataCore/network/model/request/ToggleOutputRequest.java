/*
 * Carries one boolean that Gson writes under the JSON key "state", set by the constructor.
 */
package com.galvinix.gateway.suricataCore.network.model.request;

import com.google.gson.annotations.SerializedName;

public class ToggleOutputRequest {

    @SerializedName("state")
    public boolean state;

    public ToggleOutputRequest(boolean state) {
        this.state = state;
    }
}
