package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable

import com.galvinix.gateway.suricataCore.util.DeviceType
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class Extender() : BaseDevice() , DeviceTroubles {

    override var deviceType:DeviceType=DeviceType.EXTENDER

    @SerializedName("rssi_unit")
    var rssiUnit:String?=null

    @SerializedName("rssi_bars")
    var rssiBars:Int=0

    @SerializedName("missing")
    var isMissing:Boolean=false

    /**
     * Declared val, so only Gson's reflection sets these.
     */
    @SerializedName("tamper_alarm")
    val tamperAlarm: Boolean = false


    @SerializedName("battery")
    var battery:Int=0

    @SerializedName("battery_low")
    val batteryLow:Boolean=false

    @SerializedName("trouble_alarm")
    var troubleAlarm:Boolean=false

    @SerializedName("ac_fail")
    var acFail:Boolean=false


    /**
     * Adds this device's flags after the base class entries, in a fixed order: tamper, battery,
     * trouble, missing, ac_fail.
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
                // Must read exactly the one int that writeToParcel writes, so the parcel position
                // stays aligned.
                parcel.readInt()
                return Extender()
            }
            override fun newArray(size: Int): Array<Extender?> = arrayOfNulls(size)
        }
    }
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each write here needs a matching read, in the same order, in createFromParcel.
        dest.writeInt(1)

    }
    override fun describeContents(): Int = 0
}
