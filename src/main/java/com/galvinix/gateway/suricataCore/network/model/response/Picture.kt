package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A camera picture. type 1 is a picture taken by an alarm.
 */
class Picture {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("url")
    var url: String? = null

    @SerializedName("created")
    var created: Date? = null

    @SerializedName("panel_time")
    var panelTime: Date? = null

    @SerializedName("zone_name")
    var zoneName: String? = null

    @SerializedName("type")
    var type: Int = 0
}
