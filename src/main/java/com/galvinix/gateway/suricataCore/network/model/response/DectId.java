/*
 * Holds a unit id and an ipud string bound by Gson; implements Serializable so instances can go
 * through Java serialization.
 */
package com.galvinix.gateway.suricataCore.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DectId implements Serializable {
    @SerializedName("unit_id")
    public int unitId;

    @SerializedName("ipud")
    public String ipud;
}
