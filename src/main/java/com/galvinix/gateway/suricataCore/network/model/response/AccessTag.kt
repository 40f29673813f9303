/*
 * Represents an access tag as a BaseDevice whose deviceType is fixed to ACCESS_TAG and which holds
 * a user name and tag id. Parceling writes only these two constructor strings, and CREATOR
 * rebuilds the tag from them in the same order.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.galvinix.gateway.suricataCore.util.DeviceType

class AccessTag(val userName: String, val tagId: String): BaseDevice() {

    override var deviceType = DeviceType.ACCESS_TAG

    val accessTagUserName = userName

    val accessTagId = tagId

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(userName)
        dest.writeString(tagId)
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<AccessTag> = object : Parcelable.Creator<AccessTag> {
            // Reads the strings in the order writeToParcel wrote them, and turns a null string
            // into an empty one.
            override fun createFromParcel(parcel: Parcel): AccessTag = AccessTag(parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int): Array<AccessTag?> = arrayOfNulls(size)
        }
    }
}
