package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

/**
 * Body of GET /iot/{panel_id}/{device_id}/nodes/: the device's nodes; a smart plug's switch says
 * whether it is on ("true" / "false").
 */
class IotDeviceNodes {
    @SerializedName("switch")
    var switch: Switch? = null

    class Switch {
        @SerializedName("on")
        var on: String? = null
    }
}
