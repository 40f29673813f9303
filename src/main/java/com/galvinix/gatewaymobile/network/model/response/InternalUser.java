/*
 * A panel user as returned by the server: identity, phone number, user code, permitted areas, one
 * permission flag for each action, pendant status, access-tag details and editing rights. All
 * fields are plain and public, with no logic, and Gson fills them by key.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InternalUser {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("phone_number")
    public String phoneNumber;

    @SerializedName("active")
    public boolean active;

    @SerializedName("user_code")
    public String userCode;

    /**
     * Integer ids of the areas; the list is null when the key is missing, so check it before
     * iterating.
     */
    @SerializedName("areas")
    public List<Integer> areas;

    @SerializedName("arm")
    public boolean arm;

    @SerializedName("disarm")
    public boolean disarm;

    @SerializedName("stay")
    public boolean stay;

    @SerializedName("remote")
    public boolean remote;

    @SerializedName("pendant_allow")
    public boolean pendantAllow;

    @SerializedName("pendant_battery_low")
    public boolean pendantBatteryLow;

    @SerializedName("disarm_stay")
    public boolean disarmStay;

    @SerializedName("pendant_repeated")
    public boolean pendantRepeated;

    /**
     * Pendant fields are primitives, so missing keys read as 0 or false, and a pendantId of 0
     * cannot be told apart from no pendant here.
     */
    @SerializedName("pendant_id")
    public int pendantId;

    @SerializedName("pendant_rssi")
    public int pendantRssi;

    @SerializedName("pendant_rssi_bars")
    public int pendantRssiBars;

    @SerializedName("pendant_rssi_unit")
    public String pendantRssiUnit;

    @SerializedName("pendant_software_version")
    public String pendantSoftwareVersion;

    /**
     * Hardware version is an int, whereas the pendant software version above is a String.
     */
    @SerializedName("pendant_hardware_version")
    public int pendantHardwareVersion;

    @SerializedName("can_edit_all_users")
    public boolean canEditAllUsers;

    @SerializedName("is_access_tag_user")
    public boolean isAccessTagUser;

    @SerializedName("access_tag_id")
    public String accessTagId;

    @SerializedName("can_edit_himself")
    public boolean canEditHimself;
}
