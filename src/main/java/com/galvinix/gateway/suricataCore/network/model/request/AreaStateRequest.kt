/*
 * Gson request body that asks for an area's arm, disarm or stay state, with force defaulting to
 * false.
 */
package com.galvinix.gateway.suricataCore.network.model.request

import com.google.gson.annotations.SerializedName

data class AreaStateRequest(
    @SerializedName("state"         ) val state        : State?,
    @SerializedName("force"         ) val force        : Boolean = false
) {
    /**
     * Gson writes each constant by its SerializedName, so ARM goes out as arm.
     */
    enum class State { @SerializedName("arm") ARM, @SerializedName("disarm") DISARM, @SerializedName("stay") STAY }
}
