/*
 * Holds the branding logo URL, which Gson reads from the logoURL key and the parcel stores as a
 * single string.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ServiceProviderBranding() : Parcelable {

    /**
     * Reads back the one string that writeToParcel wrote; a null URL round-trips as null.
     */
    constructor(parcel: Parcel) : this() {
        logoUrl = parcel.readString()
    }

    @SerializedName("logoURL")
    var logoUrl: String? = null

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(logoUrl)
    }

    companion object CREATOR : Parcelable.Creator<ServiceProviderBranding> {

        override fun createFromParcel(parcel: Parcel) = ServiceProviderBranding(parcel)

        override fun newArray(size: Int) = arrayOfNulls<ServiceProviderBranding?>(size)
    }
}
