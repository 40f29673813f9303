/*
 * Gson model of one event record, with its alarm code decoded into the nested AlarmType enum. Gson
 * builds this data class without calling its constructor, so a missing Int key comes out as 0 and
 * a missing nullable key as null.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Event(
    @SerializedName("id")
    val id: Int,
    @SerializedName("created")
    val created: Date?,
    @SerializedName("panel_time")
    val panelTime: Date?,
    @SerializedName("cid")
    val cid: AlarmType?,
    @SerializedName("text")
    val text: String?,
    @SerializedName("control_panel")
    val controlPanel: Int,
    @SerializedName("received_via_control_panel")
    val receivedViaControlPanel: Int?,
    @SerializedName("zone")
    val zone: Int,
    @SerializedName("area")
    val area: Int,
    @SerializedName("pictures")
    val pictures: List<Picture>?,
    @SerializedName("groups")
    val groups: List<String>?,
    @SerializedName("string1")
    val string1: String?,
    @SerializedName("string2")
    val string2: String?
) {
    /**
     * Gson matches the JSON cid against the SerializedName strings, not the cid Int, so cid and
     * cIds are only for code that works with the numbers. A code that matches no name, such as
     * 9999, leaves Event.cid null.
     */
    enum class AlarmType(val cid: Int, val cIds: Array<Int>? = null) {

        /**
         * A numeric JSON value also matches here, because Gson's enum adapter reads the value as a
         * string, so 1302 and "1302" both give EVENT_BATTERY_LOW.
         */
        @SerializedName("1302") EVENT_BATTERY_LOW(1302),

        /**
         * The alternate names map extra codes to the same constant, so 3400, 3401 and 3409 all
         * read as EVENT_ARMED; cIds repeats those alternates as integers.
         */
        @SerializedName(value = "3401", alternate = ["3400", "3409"])  EVENT_ARMED(3401, arrayOf(3400, 3409)) ,
        @SerializedName(value = "3440", alternate = ["3441"])  EVENT_STAYARM(3440, arrayOf(3441)),
        /**
         * Five alternate codes map to EVENT_DISARMED, for example 1403 or 1441 reads the same as
         * 1401.
         */
        @SerializedName(value = "1401", alternate = ["1400","1409","1403","1407", "1441"]) EVENT_DISARMED(1401, arrayOf(1400, 1409, 1403, 1407, 1441)),
        @SerializedName("1110")  EVENT_FIRE_ALARM(1110),
        @SerializedName("1100")  EVENT_MEDICAL_ALARM(1100),
        @SerializedName("1120")  EVENT_PANIC_ALARM(1120),
        @SerializedName("1130")  EVENT_ALARM_GENERAL(1130),
        @SerializedName("1130")  EVENT_ALARM(1130),
        @SerializedName("5200") EVENT_TAKE_PIC(5200),

        @SerializedName("1137") EVENT_TAMPER(1137),
        @SerializedName("1344") EVENT_RF_GAMMING(1344),

        @SerializedName("1351") EVENT_ETHERNET(1351),
        @SerializedName("1381") EVENT_SUPERVISION(1381),

    }
}
