/*
 * Carries one boolean that Gson writes under the JSON key "bypass"; the constructor sets it.
 */
package com.galvinix.gateway.suricataCore.network.model.request;

import com.google.gson.annotations.SerializedName;

public class BypassRequest {

    @SerializedName("bypass")
    public boolean bypass;

    public BypassRequest(boolean bypass) {
        this.bypass = bypass;
    }
}
