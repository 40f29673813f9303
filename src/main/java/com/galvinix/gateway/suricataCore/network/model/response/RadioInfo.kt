/*
 * Holds radio module details that Gson maps from keys such as freq and module_id; setters are
 * private, so outside code can only read them, and absent keys keep 0 or null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

class RadioInfo {

    @SerializedName("freq")
    var freq: Int = 0
        private set

    @SerializedName("hardware_version")
    var hardwareVersion: String? = null
        private set

    @SerializedName("id")
    var id: String? = null
        private set

    @SerializedName("module_id")
    var moduleId: Int = 0
        private set

    @SerializedName("software_version")
    var softwareVersion: String? = null
        private set
}
