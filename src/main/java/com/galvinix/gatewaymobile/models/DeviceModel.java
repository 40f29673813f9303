/*
 * Base device record whose protected fields map to the JSON keys id, device_id, name and rssi
 * through Gson.
 */
package com.galvinix.gatewaymobile.models;

import com.google.gson.annotations.SerializedName;

public class DeviceModel  {

    @SerializedName("id")
    protected int id;

    @SerializedName("device_id")
    protected int deviceId;

    @SerializedName("name")
    protected String name;

    @SerializedName("rssi")
    protected int rssi;

}
