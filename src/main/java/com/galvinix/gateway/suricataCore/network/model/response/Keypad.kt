/*
 * Models a keypad from JSON that can also pass through an Android Parcel, and turns its status
 * flags into trouble tags. Only Gson, the class itself and its companion can fill the fields,
 * because their setters are private. getTroublesList appends tags to whatever the base class
 * returns.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable

import com.galvinix.gateway.suricataCore.util.DeviceType
import com.google.gson.annotations.SerializedName

class Keypad() : BaseDevice(), DeviceTroubles {

    /**
     * Fixed to KEYPAD for every instance, whichever constructor runs.
     */
    override var deviceType: DeviceType = DeviceType.KEYPAD
    @SerializedName("temperature")
    var temperature: Int = 0
        private set
    @SerializedName("rssi_unit")
    var rssiUnit: String? = null
        private set
    @SerializedName("active")
    var isActive: Boolean = false
        private set
    @SerializedName("missing")
    var isMissing: Boolean = false
        private set
    @SerializedName("battery_low")
    var batteryLow: Boolean = false
        private set
    @SerializedName("tamper_alarm")
    var tamperAlarm: Boolean = false
        private set
    @SerializedName("rssi_bars")
    var rssiBars: Int? = null
        private set

    /**
     * Sets only the inherited id and name; every other field keeps its default, such as isActive
     * false.
     */
    constructor(id: Int, name: String) : this() {
        this.id = id
        this.name = name
    }

    /**
     * Appends in a fixed order after the base list; for tamperAlarm true and isActive false the
     * additions are tamper_alarm, then active. The active tag marks an inactive keypad, the
     * inverse of the other three checks.
     */
    override fun getTroublesList(): ArrayList<String> {
            val troublesList = super.getTroublesList()
            if (tamperAlarm) {
                troublesList.add("tamper_alarm")
            }
            if (batteryLow) {
                troublesList.add("battery_low")
            }
            if (isMissing) {
                troublesList.add("missing")
            }
            if (!isActive) {
                troublesList.add("active")
            }
            return troublesList
        }

    /**
     * createFromParcel reads these values back in the same order. Keep the two in step.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // A leading marker int that createFromParcel reads and discards; dropping it on one side
        // shifts every later field.
        dest.writeInt(1)
        dest.writeInt(temperature)
        dest.writeString(rssiUnit)
        dest.writeInt(if (isActive) 1 else 0)
        dest.writeInt(if (isMissing) 1 else 0)
        dest.writeInt(if (batteryLow) 1 else 0)
        dest.writeInt(if (tamperAlarm) 1 else 0)
        // writeValue carries a type tag, so a null rssiBars survives the round trip.
        dest.writeValue(rssiBars)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Keypad> {

        override fun createFromParcel(source: Parcel): Keypad {
            source.readInt()
            val keypad = Keypad()
            keypad.temperature = source.readInt()
            keypad.rssiUnit = source.readString()
            // Booleans travel as ints, and any nonzero value reads back as true.
            keypad.isActive = source.readInt() != 0
            keypad.isMissing = source.readInt() != 0
            keypad.batteryLow = source.readInt() != 0
            keypad.tamperAlarm = source.readInt() != 0
            // as? Int yields null when the stored value is null or not an Int.
            keypad.rssiBars = source.readValue(Int::class.java.classLoader) as? Int
            return keypad
        }

        override fun newArray(size: Int): Array<Keypad?> {
            return arrayOfNulls(size)
        }
    }

}
