/*
 * One history event: its text, area and zone numbers, cid code, panel-side and server-side
 * timestamps, group tags, and any attached pictures.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Event {
    @SerializedName("id")
    public int id;

    @SerializedName("text")
    public String text;

    @SerializedName("area")
    public int area;

    @SerializedName("zone")
    public int zone;

    @SerializedName("cid")
    public int cid;

    /**
     * How these Date fields parse depends on the date format configured on the Gson instance that
     * reads them.
     */
    @SerializedName("panel_time")
    public Date panelTime;

    @SerializedName("created")
    public Date created;

    @SerializedName("groups")
    public List<String> groups;

    /**
     * This field is boxed, so it is null when absent, whereas the primitive control_panel field
     * below defaults to 0.
     */
    @SerializedName("received_via_control_panel")
    public Integer receivedViaControlPanel;

    @SerializedName("string1")
    public String string1;

    @SerializedName("string2")
    public String string2;

    @SerializedName("control_panel")
    public int controlPanel;

    @SerializedName("pictures")
    public List<Picture> pictures;
}
