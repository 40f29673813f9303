/*
 * Models a pendant device as a BaseDevice whose troubles list gains a low-battery entry. It
 * parcels the user name followed by the battery flag stored as 1 or 0, and createFromParcel reads
 * those two values back in the same order to rebuild it.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.galvinix.gateway.suricataCore.util.DeviceType

class Pendant(
        val userName: String,
        val batteryLow: Boolean) : BaseDevice() {
    val pendantUserName = userName
    val pendantBatteryLow = batteryLow
    override var deviceType: DeviceType = DeviceType.PENDANT

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pendant> = object : Parcelable.Creator<Pendant> {
            override fun createFromParcel(parcel: Parcel): Pendant {
                // Reads the name and then the flag, matching writeToParcel; any non-zero int
                // counts as true, and a null string makes !! throw.
                return Pendant(parcel.readString()!!,
                               parcel.readInt() != 0)
            }

            override fun newArray(size: Int): Array<Pendant?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun getTroublesList(): ArrayList<String> {
        val arrayList: ArrayList<String> = super.getTroublesList()
        if (pendantBatteryLow) {
            arrayList.add("pendant_battery_low")
        }
        return arrayList
    }


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userName)
        dest.writeInt(if (batteryLow) 1 else 0)
    }
}
