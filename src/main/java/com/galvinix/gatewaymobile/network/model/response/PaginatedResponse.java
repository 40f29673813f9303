package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a list the server pages.
 */
public class PaginatedResponse<T> {

    @SerializedName("results")
    private List<T> results;

    public List<T> getResults() {
        return results;
    }
}
