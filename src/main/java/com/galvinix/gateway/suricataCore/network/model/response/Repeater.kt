package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.galvinix.gateway.suricataCore.util.DeviceType
import com.google.gson.annotations.SerializedName

class Repeater : BaseDevice(), DeviceTroubles {
    @SerializedName("temperature")
    var temperature: Int = 0

    @SerializedName("supervision_alarm")
    var supervisionAlarm: Boolean = false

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

    override var deviceType: DeviceType = DeviceType.REPEATER

    /**
     * Order of the list: base troubles, then tamper_alarm, then battery_low, then
     * supervision_alarm. With battery low and supervision set, it ends with "battery_low",
     * "supervision_alarm".
     */
    override fun getTroublesList(): ArrayList<String> {
        val arrayList = super.getTroublesList()
        if (tamperAlarm) {
            arrayList.add("tamper_alarm")
        }
        if (batteryLow) {
            arrayList.add("battery_low")
        }
        if (supervisionAlarm) {
            arrayList.add("supervision_alarm")
        }
        return arrayList
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Repeater> = object : Parcelable.Creator<Repeater> {
            override fun createFromParcel(parcel: Parcel): Repeater {
                // Reads the single int that writeToParcel writes, so the parcel stays aligned. The
                // returned object carries only default field values.
                parcel.readInt()
                return Repeater()
            }

            override fun newArray(size: Int): Array<Repeater?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Must stay in step with createFromParcel, which consumes exactly one int.
        dest.writeInt(1)
    }
}
