/*
 * DECT addressing nested in each BaseDevice under dect_id: an ipud string plus a numeric unit id
 * and unit type.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class DectId {
    @SerializedName("ipud")
    public String ipud;

    @SerializedName("unit_id")
    public int unitId;

    @SerializedName("unit_type")
    public int unitType;
}
