/*
 * Receives twenty boolean trouble flags from JSON through Gson and turns the ones that are true
 * into a list of string resource ids for display. Each flag maps to exactly one resource, and
 * getTroubles is the only logic; the fields are public, so callers may also read or set them
 * directly. A flag missing from the JSON keeps its default false and adds nothing.
 */
package com.galvinix.gateway.suricataCore.network.model.response;

import com.galvinix.gateway.suricataCore.R;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Troubles {
    @SerializedName("mains_fail")
    public boolean mainsFail;

    @SerializedName("fuse_fail")
    public boolean fuseFail;

    @SerializedName("duress_alarm")
    public boolean duressAlarm;

    @SerializedName("panic_alarm")
    public boolean panicAlarm;

    @SerializedName("rf_jamming_alarm")
    public boolean rfJammingAlarm;

    @SerializedName("dect_fail")
    public boolean dectFail;

    @SerializedName("chime_is_off")
    public boolean chimeIsOff;

    @SerializedName("ethernet_fail")
    public boolean ethernetFail;

    @SerializedName("sdcard_fail")
    public boolean sdcardFail;

    @SerializedName("can_bus_fail")
    public boolean canBusFail;

    @SerializedName("panel_tamper")
    public boolean panelTamper;

    @SerializedName("fire_alarm")
    public boolean fireAlarm;

    @SerializedName("real_time_clock_status")
    public boolean realTimeClockStatus;

    @SerializedName("gprs_fail")
    public boolean gprsFail;

    @SerializedName("medical_alarm")
    public boolean medicalAlarm;

    @SerializedName("low_battery")
    public boolean lowBattery;

    @SerializedName("wifi_fail")
    public boolean wifiFail;

    @SerializedName("gsm_line_fail")
    public boolean gsmLineFail;

    @SerializedName("code_attempts_alarm")
    public boolean codeAttemptsAlarm;

    @SerializedName("phone_line_fail")
    public boolean phoneLineFail;


    /**
     * Builds the list by testing each flag in a fixed order that differs from field order, so the
     * list order comes from these checks, not from the JSON. For example, with fireAlarm and
     * lowBattery true the result is [R.string.fire_alarm, R.string.trouble_low_battery].
     */
    public ArrayList<Integer> getTroubles() {
        // A new list is built on every call, so callers can change it without touching this
        // object.
        ArrayList<Integer> troubles = new ArrayList<>();

        // Fire alarm is checked first, so when it is set it always heads the list.
        if (fireAlarm) {
            troubles.add(R.string.fire_alarm);
        }

        if (chimeIsOff) {
            troubles.add(R.string.chime_is_off);
        }

        if (fuseFail) {
            troubles.add(R.string.fuse_fail);
        }

        if (sdcardFail) {
            troubles.add(R.string.sdcard_fail);
        }

        if (gsmLineFail) {
            troubles.add(R.string.gsm_line_fail);
        }

        if (duressAlarm) {
            troubles.add(R.string.duress_alarm);
        }

        if (wifiFail) {
            troubles.add(R.string.wifi_fail);
        }

        if (panicAlarm) {
            troubles.add(R.string.panic_alarm);
        }

        if (codeAttemptsAlarm) {
            troubles.add(R.string.code_attempts_alarm);
        }

        if (canBusFail) {
            troubles.add(R.string.can_bus_fail);
        }

        if (gprsFail) {
            troubles.add(R.string.gprs_fail);
        }

        if (mainsFail) {
            troubles.add(R.string.mains_fail);
        }

        if (ethernetFail) {
            troubles.add(R.string.ethernet_fail);
        }

        // Here a true value counts as a trouble, despite the field being named a status.
        if (realTimeClockStatus) {
            troubles.add(R.string.real_time_clock_status);
        }

        if (phoneLineFail) {
            troubles.add(R.string.phone_line_fail);
        }

        if (rfJammingAlarm) {
            troubles.add(R.string.rf_jamming_alarm);
        }

        // This flag uses the resource dect_failed, whose name does not match the JSON key
        // dect_fail.
        if (dectFail) {
            troubles.add(R.string.dect_failed);
        }

        // The resource name gains a trouble_ prefix that the other flags lack.
        if (lowBattery) {
            troubles.add(R.string.trouble_low_battery);
        }

        if (panelTamper) {
            troubles.add(R.string.panel_tamper);
        }

        if (medicalAlarm) {
            troubles.add(R.string.medical_alarm);
        }

        // Returns an empty list, never null, when no flag is set.
        return troubles;
    }
}
