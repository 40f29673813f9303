/*
 * Control panel description: identity, host and MAC, version, battery level, troubles, capacity
 * counts, location, notification filter, online state, user code, remote access password,
 * superuser flag and panel user. ControlPanelRequest embeds this same class, so its shape is sent
 * back to the server as well.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class Panel {
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    @SerializedName("battery_percentage")
    public int batteryPercentage;

    @SerializedName("mac")
    public String mac;

    @SerializedName("troubles")
    public Troubles troubles;

    @SerializedName("host")
    public String host;

    @SerializedName("version")
    public String version;

    @SerializedName("notification_language")
    public String notificationLanguage;

    @SerializedName("connection_type")
    public int connectionType;

    /**
     * pairType, longitude, latitude and stateFull are boxed, so they stay null when absent, while
     * the primitive counts such as nZONES fall back to 0.
     */
    @SerializedName("pair_type")
    public Integer pairType;

    @SerializedName("nWIFIS")
    public int nWIFIS;

    @SerializedName("receive_pictures")
    public boolean receivePictures;

    @SerializedName("foreign_key")
    public String foreignKey;

    @SerializedName("nZONES")
    public int nZONES;

    @SerializedName("nVOICEBOXES")
    public int nVOICEBOXES;

    @SerializedName("nALARM_PHONE_NUMBERS")
    public int nALARM_PHONE_NUMBERS;

    @SerializedName("longitude")
    public Double longitude;

    @SerializedName("latitude")
    public Double latitude;

    @SerializedName("notifications_filter")
    public NotificationsFilter notificationsFilter;

    @SerializedName("state_full")
    public Integer stateFull;

    /**
     * Gson maps the strings ONLINE and OFFLINE to these constants, and any other string yields
     * null.
     */
    @SerializedName("state")
    public State state;

    @SerializedName("user_code")
    public String userCode;

    @SerializedName("remote_access_password")
    public String remoteAccessPassword;

    @SerializedName("is_superuser")
    public boolean isSuperuser;

    @SerializedName("panel_user")
    public int panelUser;

    /**
     * PanelHardware declares no fields, so whatever object arrives under hardware parses into an
     * empty instance.
     */
    @SerializedName("hardware")
    PanelHardware hardware;

    public enum State {
        @SerializedName("ONLINE")
        Online,
        @SerializedName("OFFLINE")
        Offline
    }
}
