package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * A panel as the signed-in user has it. panelUser is the id of that user's link to the panel, the
 * id that PATCH /panel_users/{id}/ takes. Null fields are left out of a request body.
 */
class Panel {
    @SerializedName("id")
    var id: Int? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("mac")
    var mac: String? = null

    @SerializedName("panel_user")
    var panelUser: Int? = null

    @SerializedName("receive_pictures")
    var receivePictures: Boolean = false

    @SerializedName("notifications_filter")
    var notificationsFilter: NotificationsFilter? = null

    @SerializedName("latitude")
    var latitude: Double? = null

    @SerializedName("longitude")
    var longitude: Double? = null
}
