/*
 * Gson-mapped lock record that adds control panel, identity and lock-chain fields to DoorLock; its
 * Parcelable implementation carries only a marker int, so a parcelled YaleLock comes back with
 * default field values.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class YaleLock : DoorLock() {

    @SerializedName("control_panel")
    var controlPanel: Int = 0
        /**
         * The setters are private, so code outside this class can only read these values.
         */
        private set

    @SerializedName("control_panel_user")
    var controlPanelUser: Int = 0
        private set

    @SerializedName("mac")
    var mac: String? = null
        private set

    @SerializedName("name")
    var name: String? = null
        private set

    @SerializedName("serial")
    var serial: String? = null
        private set

    @SerializedName("lockChain")
    val lockChain: List<YaleLockInfo> = ArrayList()

    companion object CREATOR : Parcelable.Creator<YaleLock> {
        override fun createFromParcel(parcel: Parcel): YaleLock {
            // Consumes the marker int written by writeToParcel; no field values follow it.
            parcel.readInt()
            return YaleLock()
        }

        override fun newArray(size: Int): Array<YaleLock?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(1)
    }
}
