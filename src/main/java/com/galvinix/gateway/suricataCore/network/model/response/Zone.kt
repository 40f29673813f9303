/*
 * Represents one alarm zone from the gateway response: Gson fills the state and alarm flags, the
 * is-predicates classify the sensor by substrings of typeCodeName, and getTroublesList turns the
 * flags into trouble keys. The writeToParcel and createFromParcel pair move a zone between Android
 * components; they share a fixed field order and a leading marker int. Fields inherited from
 * BaseDevice, such as id and name, and dectId are not written, so a zone rebuilt from a parcel
 * holds only the fields listed in writeToParcel.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import android.os.Parcel
import android.os.Parcelable

import com.galvinix.gateway.suricataCore.util.DeviceType
import com.google.gson.annotations.SerializedName

open class Zone() : BaseDevice(), DeviceTroubles {

    /**
     * Builds a zone with just an id and name; every other field keeps its default, such as false,
     * 0 or null.
     */
    constructor(id: Int, name: String) : this() {
        this.id = id
        this.name = name
    }

    open override var deviceType: DeviceType = DeviceType.ZONE

    @SerializedName("active")
    var active = false
        private set

    @SerializedName("work_mode")
    var workMode = 0
        private set

    @SerializedName("temperature")
    var temperature = 0
        private set

    @SerializedName("supervision_alarm")
    var supervisionAlarm = false
        private set

    @SerializedName("sensor_watch_alarm")
    var sensorWatchAlarm = false
        private set

    @SerializedName("permanent_chime")
    var permanentChime = false
        private set

    @SerializedName("chime")
    var chime = false
        private set

    @SerializedName("dect_id")
    var dectId: DectId? = null
        private set

    @SerializedName("device")
    var device: String? = null
        private set

    @SerializedName("areas")
    var areas: List<Int>? = null
        private set

    @SerializedName("stay_mode_zone")
    var stayModeZone = false
        private set

    @SerializedName("arm_entry_delay")
    var armEntryDelay = 0
        private set

    @SerializedName("stay_entry_delay")
    var stayEntryDelay = 0
        private set

    @SerializedName("zone_24H_alarm")
    var zone24HAlarm = false
        private set

    @SerializedName("battery_low")
    var batteryLow = false
        private set

    @SerializedName("tamper_alarm")
    var tamperAlarm = false
        private set

    @SerializedName("bypass")
    var bypass = false
        private set

    /**
     * Each predicate is a substring test on typeCodeName, so a code holding several tags matches
     * several predicates.
     */
    fun isCamera(): Boolean {
        return this.typeCodeName().contains("CAM")
    }

    fun isSmokeDetector(): Boolean {
        return this.typeCodeName().contains("SMK")
    }

    fun isFloodDetector(): Boolean {
        return this.typeCodeName().contains("FLD")
    }

    fun isGlassBreakDetector(): Boolean {
        return this.typeCodeName().contains("GBD")
    }

    fun isGasDetector(): Boolean {
        return this.typeCodeName().contains("GAS")
    }

    fun isMotionDetector(): Boolean {
        // A code containing both PIR and CAM is classed as a camera, not a motion detector.
        return this.typeCodeName().contains("PIR") && !this.typeCodeName().contains("CAM")
    }

    fun isHomeAutomation(): Boolean {
        return this.typeCodeName().contains("HAM") || this.typeCodeName().contains("IO_2_2")
    }

    fun isTemperatureDetector(): Boolean {
        // && binds tighter than ||, so this is TMP, or TFM with a typeName containing Temperature;
        // a TFM zone whose typeName lacks that word returns false.
        return this.typeCodeName().contains("TMP") || this.typeCodeName()
            .contains("TFM") && this.typeName()
            .contains("Temperature")
    }

    fun isAirQualityDetector(): Boolean {
        return this.typeCodeName().contains("AIRQ")
    }

    fun isMagnet(): Boolean {
        // GBD also matches here, so a glass-break zone answers true to both isGlassBreakDetector
        // and isMagnet.
        return this.typeCodeName().contains("MAG") || this.typeCodeName().contains("GBD") ||
                this.typeCodeName().contains("VIB")
    }

    fun isOccupancy(): Boolean {
        return this.typeCodeName().contains("OCP")
    }

    fun isDectTempHumAir(): Boolean {
        return this.typeCodeName().contains("TFM") || this.typeCodeName().contains("ARP")
    }

    override fun getTroublesList(): ArrayList<String> {
        // Starts from the superclass list and appends one key per raised flag, in this order.
        val list = super.getTroublesList()
        if (tamperAlarm) {
            list.add("tamper_alarm")
        }
        if (batteryLow) {
            list.add("battery_low")
        }
        if (supervisionAlarm) {
            list.add("supervision_alarm")
        }
        if (sensorWatchAlarm) {
            list.add("sensor_watch_alarm")
        }
        if (zone24HAlarm) {
            list.add("zone_24H_alarm")
        }
        // state comes from the superclass; a true value is reported as open.
        if (state) {
            list.add("open")
        }
        // This key is added when the zone is not active, the reverse of the other checks.
        if (!active) {
            list.add("active")
        }

        return list
    }
    /**
     * Reads the marker int and the values in the order that writeToParcel writes them. dectId is
     * not parcelled, so it comes back null.
     */
    companion object CREATOR : Parcelable.Creator<Zone> {
        override fun createFromParcel(parcel: Parcel): Zone {
            parcel.readInt()
            val zone = Zone()
            zone.active = parcel.readInt() != 0
            zone.workMode = parcel.readInt()
            zone.temperature = parcel.readInt()
            zone.supervisionAlarm = parcel.readInt() != 0
            zone.sensorWatchAlarm = parcel.readInt() != 0
            zone.permanentChime = parcel.readInt() != 0
            zone.chime = parcel.readInt() != 0
            zone.device = parcel.readString()
            // createIntArray returns null when writeIntArray was given null, so a missing areas
            // list stays null rather than becoming empty.
            zone.areas = parcel.createIntArray()?.toList()
            zone.stayModeZone = parcel.readInt() != 0
            zone.armEntryDelay = parcel.readInt()
            zone.stayEntryDelay = parcel.readInt()
            zone.zone24HAlarm = parcel.readInt() != 0
            zone.batteryLow = parcel.readInt() != 0
            zone.tamperAlarm = parcel.readInt() != 0
            zone.bypass = parcel.readInt() != 0
            return zone
        }

        override fun newArray(size: Int): Array<Zone?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The leading 1 is the marker that createFromParcel skips; every later write must keep the
        // same position as its read there.
        parcel.writeInt(1)
        // Booleans travel as 1 or 0 and are read back as true when nonzero.
        parcel.writeInt(if (active) 1 else 0)
        parcel.writeInt(workMode)
        parcel.writeInt(temperature)
        parcel.writeInt(if (supervisionAlarm) 1 else 0)
        parcel.writeInt(if (sensorWatchAlarm) 1 else 0)
        parcel.writeInt(if (permanentChime) 1 else 0)
        parcel.writeInt(if (chime) 1 else 0)
        parcel.writeString(device)
        parcel.writeIntArray(areas?.toIntArray())
        parcel.writeInt(if (stayModeZone) 1 else 0)
        parcel.writeInt(armEntryDelay)
        parcel.writeInt(stayEntryDelay)
        parcel.writeInt(if (zone24HAlarm) 1 else 0)
        parcel.writeInt(if (batteryLow) 1 else 0)
        parcel.writeInt(if (tamperAlarm) 1 else 0)
        parcel.writeInt(if (bypass) 1 else 0)
    }


}
