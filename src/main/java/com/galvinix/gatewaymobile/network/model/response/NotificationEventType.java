/*
 * Pairs an event cid code with its text label; the JSON keys cid and text differ from the field
 * names.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class NotificationEventType {
    @SerializedName("cid")
    public int eventCid;

    @SerializedName("text")
    public String eventType;
}
