/*
 * DECT entry from the devices payload, holding only a name and a numeric id.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class Dect {
    @SerializedName("name")
    public String name;

    @SerializedName("id")
    public int id;
}
