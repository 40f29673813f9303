/*
 * Models one sensor reading and the metadata of its device, read by Gson and Serializable so it
 * can be passed as a whole. getValue and getUnit both switch on MeasureType, so a caller can pair
 * them to show a value with its unit. The is-methods report which of the three readings are
 * present.
 */
package com.galvinix.gateway.suricataCore.network.model.response

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

data class Measurement(
    @SerializedName("_id")
    val data: Data?,
    @SerializedName("humidity")
    val humidity: Float?,
    @SerializedName("temperature")
    val temperature: Float?,
    @SerializedName("air_pressure")
    val airPressure: Float?,
) : Serializable {

    /**
     * Device metadata nested under the _id key, which the data property maps.
     */
    data class Data(
        @SerializedName("control_panel")
        val controlPanel: String?,
        @SerializedName("device_type")
        val deviceType: DeviceType?,
        @SerializedName("device_id")
        val deviceId: Int?,
        @SerializedName("dect_interface")
        val dectInterface: Int?,
        @SerializedName("report_type")
        val reportType: Int?,
        @SerializedName("panel_time")
        val panelTime: Date?,
    ) : Serializable

    fun getValue(type: MeasureType): Float? {
        return when (type) {
            MeasureType.Temperature -> {
                // Temperature and humidity are divided by 100, so a raw 2150 becomes 21.5; a null
                // reading stays null.
                temperature?.div(100f)
            }
            MeasureType.Humidity -> {
                humidity?.div(100f)
            }
            MeasureType.AirPressure -> {
                // Air pressure is returned as stored, with no scaling.
                airPressure
            }
        }
    }

    fun getUnit(type: MeasureType): String {
        return when (type) {
            MeasureType.Temperature -> {
                "℃"
            }
            MeasureType.Humidity -> {
                "%RH"
            }
            MeasureType.AirPressure -> {
                "hPa"
            }
        }
    }

    fun isTemperature(): Boolean {
        return temperature != null
    }
    fun isHumidity(): Boolean {
        return humidity != null
    }
    fun isAirPressure(): Boolean {
        return airPressure != null
    }

    enum class DeviceType() {
        /**
         * Gson maps the JSON strings "0" and "1" to these constants.
         */
        @SerializedName("0")
        zone(),
        @SerializedName("1")
        output()
    }

    enum class MeasureType() {
        Temperature(),
        Humidity(),
        AirPressure()
    }
}
