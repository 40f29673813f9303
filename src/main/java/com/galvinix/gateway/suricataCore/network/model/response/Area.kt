/*
 * Describes one alarm area as Gson reads it: its id, its state, its alarm and ready-to-arm flags,
 * its name and its exit delays. Because every parameter has a default, the class has a no-arg
 * constructor, and keys missing from the JSON keep those defaults.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

data class Area(
        @SerializedName("id")
        var id: Int = 0,
        @SerializedName("state")
        var state: AreaState? = null,
        @SerializedName("zone_alarm")
        var isZoneAlarm: Boolean = false,
        @SerializedName("zone24H_alarm")
        var isZone24HAlarm: Boolean = false,
        @SerializedName("ready_to_arm")
        var isReadyToArm: Boolean = false,
        @SerializedName("ready_to_stay")
        var isReadyToStay: Boolean = false,
        @SerializedName("name")
        var name: String? = null,
        @SerializedName("exit_delay")
        var exitDelay: Int = 0,
        @SerializedName("stay_exit_delay")
        var stayExitDelay: Int = 0) {

    /**
     * Gson maps the JSON strings, spaces included, such as "arm in progress", to these constants;
     * a string not listed here leaves state null.
     */
    enum class AreaState {
        @SerializedName("disarmed")
        Disarmed,
        @SerializedName("armed")
        Armed,
        @SerializedName("stay_armed")
        StayArmed,
        @SerializedName("arm in progress")
        ArmInProgress,
        @SerializedName("stay arm in progress")
        StayArmInProgress
    }
}
