/*
 * Declares one Retrofit GET that fetches the list of notification event types.
 */
package com.galvinix.gatewaymobile.network.services;

import com.galvinix.gatewaymobile.network.model.response.NotificationEventType;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ConfigAPI {
    @GET("/config/event_types/")
    Call<List<NotificationEventType>> getNotificationEventTypes();
}
