/*
 * Holds a panel's trouble and alarm flags as plain booleans, one per snake_case JSON key, filled
 * by Gson.
 */
package com.galvinix.gatewaymobile.network.model.response;

import com.google.gson.annotations.SerializedName;

public class Troubles {
    /**
     * Primitive booleans default to false, so a flag missing from the JSON reads the same as one
     * reported false.
     */
    @SerializedName("mains_fail")
    public boolean mainsFail;
    @SerializedName("low_battery")
    public boolean lowBattery;
    @SerializedName("fuse_fail")
    public boolean fuseFail;
    @SerializedName("ethernet_fail")
    public boolean ethernetFail;
    @SerializedName("wifi_fail")
    public boolean wifiFail;
    @SerializedName("can_bus_fail")
    public boolean canBusFail;
    @SerializedName("gprs_fail")
    public boolean gprsFail;
    @SerializedName("gsm_line_fail")
    public boolean gsmLineFail;
    @SerializedName("phone_line_fail")
    public boolean phoneLineFail;
    @SerializedName("rf_module_failure")
    public boolean rf_ModuleFailure;
    @SerializedName("dect_fail")
    public boolean dectFail;
    @SerializedName("sdcard_fail")
    public boolean sdcardFail;
    @SerializedName("panel_tamper")
    public boolean panelTamper;
    @SerializedName("rf_jamming_alarm")
    public boolean rfJammingAlarm;
    @SerializedName("duress_alarm")
    public boolean duressAlarm;
    @SerializedName("medical_alarm")
    public boolean medicalAlarm;
    @SerializedName("panic_alarm")
    public boolean panicAlarm;
    @SerializedName("fire_alarm")
    public boolean fireAlarm;
    @SerializedName("code_attempts_alarm")
    public boolean codeAttemptsAlarm;
    @SerializedName("license_over")
    public boolean licenseOver;
    @SerializedName("chime_is_off")
    public boolean chimeIsOff;
    @SerializedName("real_time_clock_status")
    public boolean realTimeClockStatus;
}
