/*
 * Request body that asks for an area state change, sent as the lowercase names arm, disarm or
 * stay, along with a force flag.
 */
package com.galvinix.gatewaymobile.network.model.request;

import com.google.gson.annotations.SerializedName;

public class AreaStateRequest {
    @SerializedName("state")
    public State state;
    @SerializedName("force")
    public boolean force;

    public enum State {
        @SerializedName("arm")
        ARM,
        @SerializedName("disarm")
        DISARM,
        @SerializedName("stay")
        STAY
    }
}
