/*
 * The top level carries the IMEI and name, a nested Device the online flag, and a further nested
 * DeviceData the battery, power and coordinates. Readers go from getDevice to getDeviceData, and
 * either level is null when its JSON key is absent.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

/**
 * A GPS tracker bound to the panel, known by its IMEI, with the state its device last reported.
 */
public class GpsTracker {

    @SerializedName("imei")
    private String imei;

    @SerializedName("name")
    private String name;

    @SerializedName("device")
    private Device device;

    public String getImei() {
        return imei;
    }

    public String getName() {
        return name;
    }

    /**
     * Only the name can change after parsing; imei and device have no setters.
     */
    public void setName(String name) {
        this.name = name;
    }

    public Device getDevice() {
        return device;
    }

    public static class Device {

        @SerializedName("online")
        private boolean online;

        @SerializedName("device_data")
        private DeviceData deviceData;

        public boolean isOnline() {
            return online;
        }

        public DeviceData getDeviceData() {
            return deviceData;
        }
    }

    /**
     * Primitive fields keep their Java defaults (0, false, 0.0) when their keys are absent, so a
     * missing position reads as 0.0, 0.0.
     */
    public static class DeviceData {

        @SerializedName("battery_percentage")
        private int batteryPercentage;

        @SerializedName("power_connected")
        private boolean powerConnected;

        @SerializedName("lat")
        private double lat;

        @SerializedName("lng")
        private double lng;

        public int getBatteryPercentage() {
            return batteryPercentage;
        }

        public boolean isPowerConnected() {
            return powerConnected;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
