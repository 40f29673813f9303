/*
 * Holds a control panel user read from JSON. With no defaults there is no no-arg constructor, so
 * keys missing from the JSON leave fields null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class ControlPanelUser(
    @SerializedName("id")
    val id: Int?,
    @SerializedName("is_superuser")
    val isSuperuser: Boolean?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("notifications_filter")
    val notificationsFilter: NotificationsEmailFilter?,
    @SerializedName("receive_pictures")
    val receivePictures: Boolean?,
    @SerializedName("user")
    val user: EmailUser?
)
