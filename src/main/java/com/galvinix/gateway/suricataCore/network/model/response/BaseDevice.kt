/*
 * Serves as the common base for parcelable devices that Gson fills from JSON. Subclasses must
 * supply a deviceType and can override getTroublesList. Equality and hashing depend only on id,
 * state and name, plus the trouble list for equality, and type names are looked up in
 * deviceTypeCodeMap.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcelable
import com.galvinix.gateway.suricataCore.util.DeviceType
import com.galvinix.gateway.suricataCore.util.deviceTypeCodeMap
import com.google.gson.annotations.SerializedName

abstract class BaseDevice : Parcelable {
    @SerializedName("id")
    var id: Int = 0
    @SerializedName("device_id")
    val deviceId = 0
    @SerializedName("type")
    val type = 0
    @SerializedName("name")
    var name: String? = null
    @SerializedName("state")
    val state = false
    @SerializedName("hardware_version")
    val hardwareVersion: String? = null
    @SerializedName("software_version")
    val softwareVersion: String? = null
    @SerializedName("rssi")
    val rssi = 0

    abstract var deviceType: DeviceType

    open fun getTroublesList(): ArrayList<String> {
        return ArrayList()
    }

    /**
     * The troubles are compared as sets, so ["a","a"] and ["a"] are equal when id, state and name
     * also match.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is BaseDevice)
            return false

        // Troubles count as equal when each list contains every trouble in the other list.
        return this.id == other.id && this.state == other.state && this.name == other.name && this.getTroublesList().containsAll(other.getTroublesList()) && other.getTroublesList().containsAll(this.getTroublesList())
    }

    /**
     * Uses only fields that equals also checks, so equal devices share a hash; for example, id 5,
     * state true and name Door hash the string "5trueDoor".
     */
    override fun hashCode(): Int {
        return (this.id.toString() + this.state + this.name).hashCode()
    }

    /**
     * Looks up the type code in deviceTypeCodeMap and returns the pair's second value, or "None"
     * when the entry or that value is null.
     */
    fun typeName(): String {
        val result = deviceTypeCodeMap[type];
        return if (result == null || result.second == null) "None" else result.second
    }

    /**
     * Works like typeName but returns the pair's first value.
     */
    fun typeCodeName(): String {
        val result = deviceTypeCodeMap[type]
        return if (result == null || result.first == null) "None" else result.first
    }
}
