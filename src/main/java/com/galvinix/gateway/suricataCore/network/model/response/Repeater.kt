/*
 * Models a repeater device read by Gson that reports tamper, low-battery and supervision alarms as
 * trouble keys on top of BaseDevice's list. It parcels its readings as a fixed run of ints plus
 * one string, with booleans stored as 1 or 0. Because a parcel has no field names, writeToParcel
 * and createFromParcel must list the fields in the same order. writeToParcel covers only the
 * fields declared here.
 */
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
     * Starts from BaseDevice's list and appends keys in a fixed order; for example, with tamper
     * and supervision set and the battery fine, the result is the base entries followed by
     * tamper_alarm, then supervision_alarm.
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
                // Reads the values in the order that writeToParcel writes them, so the parcel stays aligned.
                parcel.readInt()
                // The int read just above is the constant 1 from writeToParcel and is discarded;
                // batteryLow and tamperAlarm can be assigned despite their private setters because
                // this code sits inside the class.
                val repeater = Repeater()
                repeater.temperature = parcel.readInt()
                repeater.supervisionAlarm = parcel.readInt() != 0
                repeater.battery = parcel.readInt()
                repeater.batteryLow = parcel.readInt() != 0
                repeater.tamperAlarm = parcel.readInt() != 0
                repeater.rssiBars = parcel.readInt()
                repeater.rssiUnit = parcel.readString()
                return repeater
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
        // Must stay in step with createFromParcel, which reads these values in the same order.
        dest.writeInt(1)
        dest.writeInt(temperature)
        dest.writeInt(if (supervisionAlarm) 1 else 0)
        dest.writeInt(battery)
        dest.writeInt(if (batteryLow) 1 else 0)
        dest.writeInt(if (tamperAlarm) 1 else 0)
        dest.writeInt(rssiBars)
        dest.writeString(rssiUnit)
    }
}
