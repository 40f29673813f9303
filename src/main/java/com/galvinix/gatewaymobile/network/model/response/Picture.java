/*
 * One captured image tied to an event and a zone: its URL, timestamps, type and key, and its
 * position within a series.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Picture {
    @SerializedName("id")
    public int id;

    @SerializedName("created")
    public Date created;

    @SerializedName("panel_time")
    public Date panelTime;

    @SerializedName("url")
    public String url;

    @SerializedName("zone")
    public int zone;

    @SerializedName("zone_name")
    public String zoneName;

    @SerializedName("control_panel")
    public int controlPanel;

    @SerializedName("event")
    public int event;

    @SerializedName("type")
    public int type;

    @SerializedName("key")
    public String key;

    /**
     * For a series of three images, each picture carries picTotal 3 and its own picIndex.
     */
    @SerializedName("pic_total")
    public int picTotal;

    @SerializedName("pic_index")
    public int picIndex;
}
