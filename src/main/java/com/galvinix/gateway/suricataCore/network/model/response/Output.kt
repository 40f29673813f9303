/*
 * Models an output device whose status flags Gson fills from the response. getTroublesList adds
 * the set fault flags to the inherited trouble list. writeToParcel and CREATOR move the status
 * fields and device type through a Parcel in one shared order. The private setters leave writes to
 * Gson and to this class, including CREATOR.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.galvinix.gateway.suricataCore.util.DeviceType
import com.google.gson.annotations.SerializedName

class Output : BaseDevice, DeviceTroubles {

    @SerializedName("tamper_alarm")
    var tamperAlarm = false
        private set

    @SerializedName("battery_low")
    var batteryLow = false
        private set

    @SerializedName("chime_mode")
    var chimeMode = 0
        private set

    @SerializedName("chime_timer")
    var chimeTimer = 0
        private set

    @SerializedName("monitor_alarm")
    var monitorAlarm = false
        private set

    @SerializedName("silent")
    var silent = false
        private set

    @SerializedName("temperature")
    var temperature = 0
        private set

    override var deviceType = DeviceType.OUTPUT

    constructor() {}
    constructor(id: Int, name: String) : this() {
        this.id = id
        this.name = name
    }

    /**
     * This is a case-sensitive substring test on typeCodeName, so "SRN" anywhere in it counts.
     * isLock works the same way with "LOCK".
     */
    fun isSiren() = typeCodeName().contains("SRN")
    fun isLock() = typeCodeName().contains("LOCK")

    /**
     * Appends one key per set fault flag after the parent's entries. With batteryLow and
     * monitorAlarm set, it adds "battery_low" and then "monitor_alarm".
     */
    override fun getTroublesList(): ArrayList<String> {
        val list = super.getTroublesList()
        if (tamperAlarm) list.add("tamper_alarm")
        if (batteryLow) list.add("battery_low")
        if (monitorAlarm) list.add("monitor_alarm")
        return list
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // createFromParcel reads the marker int and these values back in the same order.
        parcel.writeInt(1)
        parcel.writeInt(if (tamperAlarm) 1 else 0)
        parcel.writeInt(if (batteryLow) 1 else 0)
        parcel.writeInt(chimeMode)
        parcel.writeInt(chimeTimer)
        parcel.writeInt(if (monitorAlarm) 1 else 0)
        parcel.writeInt(if (silent) 1 else 0)
        parcel.writeInt(temperature)
        parcel.writeString(deviceType.name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Output> {
        override fun createFromParcel(parcel: Parcel): Output {
            // Skips the marker int so that the next reads line up with the fields.
            parcel.readInt()
            val output = Output()
            output.tamperAlarm = parcel.readInt() != 0
            output.batteryLow = parcel.readInt() != 0
            output.chimeMode = parcel.readInt()
            output.chimeTimer = parcel.readInt()
            output.monitorAlarm = parcel.readInt() != 0
            output.silent = parcel.readInt() != 0
            output.temperature = parcel.readInt()
            // A null or unknown enum name throws here instead of returning an Output.
            output.deviceType = DeviceType.valueOf(parcel.readString()!!)
            return output
        }

        override fun newArray(size: Int): Array<Output?> {
            return arrayOfNulls(size)
        }
    }
}
