/*
 * Holds per-category email notification switches parsed from JSON by Gson, one nullable flag per
 * key, plus an "all" key.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so absent keys stay false, while an explicit JSON null sets that
 * field to null.
 */
data class NotificationsEmailFilter (

    @SerializedName("all")
    var all: Boolean? = false,

    @SerializedName("alarm")
    var alarm: Boolean? = false,

    @SerializedName("arm")
    var arm: Boolean? = false,

    @SerializedName("configuration")
    var configuration: Boolean? = false,

    @SerializedName("information")
    var information: Boolean? = false,

    @SerializedName("take_picture")
    var takePicture: Boolean? = false,

    @SerializedName("troubles")
    var troubles: Boolean? = false,

    @SerializedName("user_association")
    var userAssociation: Boolean? = false

)
