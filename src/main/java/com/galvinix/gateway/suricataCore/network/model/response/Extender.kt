/*
 * Extender device model that Gson fills from JSON and that can be sent through an Android Parcel.
 * getTroublesList adds one key for each raised flag to the list the base class builds.
 * writeToParcel and CREATOR must stay in step: first a marker int, then this class's own fields in
 * a fixed order. Only the fields declared in this class are written to the parcel.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable

import com.galvinix.gateway.suricataCore.util.DeviceType
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Extender() : BaseDevice() , DeviceTroubles {

    /**
     * The initializer sets EXTENDER whenever the no-arg constructor runs, which Gson and
     * createFromParcel both use.
     */
    override var deviceType:DeviceType=DeviceType.EXTENDER

    @SerializedName("rssi_unit")
    var rssiUnit:String?=null

    @SerializedName("rssi_bars")
    var rssiBars:Int=0

    @SerializedName("missing")
    var isMissing:Boolean=false

    /**
     * Private setters, so only Gson's reflection and createFromParcel set these.
     */
    @SerializedName("tamper_alarm")
    var tamperAlarm: Boolean = false
        private set


    @SerializedName("battery")
    var battery:Int=0

    @SerializedName("battery_low")
    var batteryLow:Boolean=false
        private set

    @SerializedName("trouble_alarm")
    var troubleAlarm:Boolean=false

    @SerializedName("ac_fail")
    var acFail:Boolean=false


    /**
     * Starts from the base list and adds keys in a fixed order. For example, with batteryLow and
     * acFail set and nothing from the base, the result is [battery_low, ac_fail]. The battery and
     * rssi values never add an entry.
     */
    override fun getTroublesList(): ArrayList<String> {
        val troublesList=super.getTroublesList()
        if(tamperAlarm)troublesList.add("tamper_alarm")
        if(batteryLow)troublesList.add("battery_low")
        if(troubleAlarm)troublesList.add("trouble_alarm")
        if(isMissing) troublesList.add("missing")
        if(acFail) troublesList.add("ac_fail")
        return troublesList
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Extender> = object : Parcelable.Creator<Extender> {
            override fun createFromParcel(parcel: Parcel): Extender {
                // Must read the values in the order that writeToParcel writes them, so the parcel
                // position stays aligned.
                parcel.readInt()
                val extender = Extender()
                extender.rssiUnit = parcel.readString()
                extender.rssiBars = parcel.readInt()
                // Booleans travel as ints, so any nonzero value reads back as true.
                extender.isMissing = parcel.readInt() != 0
                extender.tamperAlarm = parcel.readInt() != 0
                extender.battery = parcel.readInt()
                extender.batteryLow = parcel.readInt() != 0
                extender.troubleAlarm = parcel.readInt() != 0
                extender.acFail = parcel.readInt() != 0
                return extender
            }
            // Returns an array of the requested size filled with nulls, as the Parcelable contract
            // requires.
            override fun newArray(size: Int): Array<Extender?> = arrayOfNulls(size)
        }
    }
    /**
     * The field order here must match the reads in createFromParcel, or every later value is read
     * from the wrong slot.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading marker int that createFromParcel reads and discards.
        dest.writeInt(1)
        dest.writeString(rssiUnit)
        dest.writeInt(rssiBars)
        dest.writeInt(if (isMissing) 1 else 0)
        dest.writeInt(if (tamperAlarm) 1 else 0)
        dest.writeInt(battery)
        dest.writeInt(if (batteryLow) 1 else 0)
        dest.writeInt(if (troubleAlarm) 1 else 0)
        dest.writeInt(if (acFail) 1 else 0)
    }
    /**
     * Returns 0 because the parcelled content holds no file descriptors.
     */
    override fun describeContents(): Int = 0
}
