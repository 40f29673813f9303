/*
 * Request body with one bypass flag, set through the constructor and sent under the key bypass.
 */
package com.galvinix.gatewaymobile.network.model.request;

import com.google.gson.annotations.SerializedName;

public class BypassRequest {
    @SerializedName("bypass")
    public boolean bypass;

    public BypassRequest(boolean bypass) {
        this.bypass = bypass;
    }
}
