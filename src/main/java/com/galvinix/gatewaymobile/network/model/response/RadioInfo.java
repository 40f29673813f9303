/*
 * Radio module details: an id, hardware and software version strings, a frequency and a module id.
 * They are private fields behind getters and setters.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class RadioInfo {
    @SerializedName("id")
    private String id;

    @SerializedName("hardware_version")
    private String hardwareVersion;

    @SerializedName("software_version")
    private String softwareVersion;

    /**
     * Primitive int, so a missing freq key leaves 0.
     */
    @SerializedName("freq")
    private int freq;

    @SerializedName("module_id")
    private int moduleId;

    /**
     * These setters assign values directly with no checks, so the app can overwrite values Gson
     * has deserialized.
     */
    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }
}
