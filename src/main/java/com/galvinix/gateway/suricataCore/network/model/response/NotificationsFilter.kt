/*
 * Holds notification category switches parsed from JSON by Gson, one non-null flag per key.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * The flags are primitive, so an absent key or a JSON null leaves a flag false.
 */
class NotificationsFilter {

    @SerializedName("alarm")
    var alarm: Boolean = false

    @SerializedName("arm")
    var arm: Boolean = false

    @SerializedName("configuration")
    var configuration: Boolean = false

    @SerializedName("information")
    var information: Boolean = false

    @SerializedName("take_picture")
    var takePicture: Boolean = false

    @SerializedName("troubles")
    var troubles: Boolean = false

    @SerializedName("user_association")
    var userAssociation: Boolean = false
}
