/*
 * Describes email notification settings for a control panel user, mapped from JSON. The key, the
 * filter, the notified ids and the picture flag are var, so they can be changed in place.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class NotificationsEmailData(
    @SerializedName("control_panel_user")
    val controlPanelUser: ControlPanelUser? = null,
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("key")
    var key: String? = "",
    @SerializedName("notifications_filter")
    var notificationsFilter: NotificationsEmailFilter? = NotificationsEmailFilter(),
    @SerializedName("notify_cids")
    var notifyCids: MutableList<Int>? = mutableListOf(),
    @SerializedName("receive_pictures")
    var receivePictures: Boolean?  = false
)
