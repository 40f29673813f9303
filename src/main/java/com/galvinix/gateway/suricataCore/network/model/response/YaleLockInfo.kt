/*
 * Holds one lock-chain entry's location, model, locking technology and portal type, read from JSON
 * via Gson and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the four strings in the same order, which createFromParcel relies on.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class YaleLockInfo() : Parcelable {

    @SerializedName("location")
    var location: String? = null

    @SerializedName("model")
    var model: String? = null

    @SerializedName("lockingTechnology")
    var lockingTechnology: String? = null

    @SerializedName("portalType")
    var portalType: String? = null

    constructor(parcel: Parcel) : this() {
        // Reads must follow the write order in writeToParcel; swapping two lines would put, say,
        // the model into location. Null strings round-trip as null.
        location = parcel.readString()
        model = parcel.readString()
        lockingTechnology = parcel.readString()
        portalType = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(location)
        parcel.writeString(model)
        parcel.writeString(lockingTechnology)
        parcel.writeString(portalType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<YaleLockInfo> {
        override fun createFromParcel(parcel: Parcel): YaleLockInfo {
            return YaleLockInfo(parcel)
        }

        override fun newArray(size: Int): Array<YaleLockInfo?> {
            return arrayOfNulls(size)
        }
    }
}
