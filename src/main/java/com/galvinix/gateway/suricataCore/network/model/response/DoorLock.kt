/*
 * Abstract Parcelable base that gives subclasses an id filled by Gson, leaving the Parcelable
 * methods to each subclass.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

abstract class DoorLock : Parcelable {
    @SerializedName("id")
    val id: String? = null
}
