/*
 * Models a voice box device read by Gson, turning its AC failure, missing, tamper, low-battery and
 * trouble flags into trouble keys added to BaseDevice's list. It parcels a leading constant 1,
 * then every field except areas as ints or one string, with booleans stored as 1 or 0.
 * createFromParcel reads the same sequence into a fresh instance, so the two methods must change
 * together.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.galvinix.gateway.suricataCore.util.DeviceType
import com.google.gson.annotations.SerializedName

class VoiceBox : BaseDevice(), DeviceTroubles {

    @SerializedName("areas")
    var areas: List<Int>? = null

    @SerializedName("ac_fail")
    var acFail: Boolean = false

    @SerializedName("missing")
    var isMissing: Boolean = false

    @SerializedName("battery")
    var battery: Int = 0

    @SerializedName("battery_low")
    var batteryLow: Boolean = false
        private set

    @SerializedName("tamper_alarm")
    var tamperAlarm: Boolean = false
        private set

    @SerializedName("rssi_bars")
    var rssiBars: Int = 0

    @SerializedName("rssi_unit")
    var rssiUnit: String? = null

    @SerializedName("trouble_alarm")
    var troubleAlarm: Boolean = false

    override var deviceType: DeviceType = DeviceType.VOICE_BOX

    /**
     * Appends keys in a fixed order after the base entries; for example, with acFail and
     * batteryLow set, the result ends with ac_fail, then battery_low, and nothing is added when
     * all five flags are false.
     */
    override fun getTroublesList(): ArrayList<String> {
        val arrayList = super.getTroublesList()
        if (acFail) {
            arrayList.add("ac_fail")
        }

        if (isMissing) {
            arrayList.add("missing")
        }

        if (tamperAlarm) {
            arrayList.add("tamper_alarm")
        }

        if (batteryLow) {
            arrayList.add("battery_low")
        }

        if (troubleAlarm) {
            arrayList.add("trouble_alarm")
        }

        return arrayList
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VoiceBox> = object : Parcelable.Creator<VoiceBox> {
            override fun createFromParcel(parcel: Parcel): VoiceBox {
                // Reads the values in the order that writeToParcel writes them. areas is not
                // parcelled, so it comes back null.
                parcel.readInt()
                // The constant 1 read just above is discarded; the private setters of batteryLow
                // and tamperAlarm are reachable here because the companion sits inside the class.
                val voiceBox = VoiceBox()
                voiceBox.acFail = parcel.readInt() != 0
                voiceBox.isMissing = parcel.readInt() != 0
                voiceBox.battery = parcel.readInt()
                voiceBox.batteryLow = parcel.readInt() != 0
                voiceBox.tamperAlarm = parcel.readInt() != 0
                voiceBox.rssiBars = parcel.readInt()
                voiceBox.rssiUnit = parcel.readString()
                voiceBox.troubleAlarm = parcel.readInt() != 0
                return voiceBox
            }

            override fun newArray(size: Int): Array<VoiceBox?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
        dest.writeInt(if (acFail) 1 else 0)
        dest.writeInt(if (isMissing) 1 else 0)
        dest.writeInt(battery)
        dest.writeInt(if (batteryLow) 1 else 0)
        dest.writeInt(if (tamperAlarm) 1 else 0)
        dest.writeInt(rssiBars)
        dest.writeString(rssiUnit)
        // rssiUnit is written between ints, so createFromParcel must read its string in that same
        // position, before troubleAlarm.
        dest.writeInt(if (troubleAlarm) 1 else 0)
    }
}
