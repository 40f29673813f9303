/*
 * Gson fills these fields from JSON. writeToParcel and CREATOR must handle the same six values in
 * the same order, or every later field reads shifted data.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * A camera picture. type 1 is a picture taken by an alarm. Parcelable, so a list of them outlives
 * the recreation of the screen that shows it.
 */
class Picture() : Parcelable {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("url")
    var url: String? = null

    @SerializedName("created")
    var created: Date? = null

    @SerializedName("panel_time")
    var panelTime: Date? = null

    @SerializedName("zone_name")
    var zoneName: String? = null

    @SerializedName("type")
    var type: Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(url)
        // A null date is stored as -1 and read back as null: created = null writes -1, and
        // createFromParcel maps -1 to null.
        dest.writeLong(created?.time ?: -1)
        dest.writeLong(panelTime?.time ?: -1)
        dest.writeString(zoneName)
        dest.writeInt(type)
    }

    /**
     * Zero: nothing written here is a file descriptor.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<Picture> = object : Parcelable.Creator<Picture> {
            // Starts from the no-argument constructor, then reads fields in writeToParcel's order.
            override fun createFromParcel(parcel: Parcel): Picture = Picture().apply {
                id = parcel.readInt()
                url = parcel.readString()
                created = parcel.readLong().takeIf { it != -1L }?.let { Date(it) }
                panelTime = parcel.readLong().takeIf { it != -1L }?.let { Date(it) }
                zoneName = parcel.readString()
                type = parcel.readInt()
            }
            // Parcelable requires this; the slots start as null.
            override fun newArray(size: Int): Array<Picture?> = arrayOfNulls(size)
        }
    }
}
