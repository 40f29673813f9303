/*
 * Seven boolean switches, one for each notification category, nested in Panel under
 * notifications_filter. A missing key reads as false.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class NotificationsFilter {
    @SerializedName("alarm")
    public boolean alarm;

    @SerializedName("arm")
    public boolean arm;

    @SerializedName("user_association")
    public boolean userAssociation;

    @SerializedName("troubles")
    public boolean troubles;

    @SerializedName("configuration")
    public boolean configuration;

    @SerializedName("information")
    public boolean information;

    @SerializedName("take_picture")
    public boolean takePicture;
}
