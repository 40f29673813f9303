package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A version of the terms of service: its id grows with each version, url shows it.
 */
public class TosData {
    @SerializedName("id")
    private int id;

    @SerializedName("url")
    private String url;

    public TosData(int id, String url) {
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
