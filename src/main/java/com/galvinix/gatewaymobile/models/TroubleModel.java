/*
 * Holds panel-wide trouble flags parsed from a JSON string and turns the set ones into localized
 * labels. The public constructor parses at once through convertJsonTroubleData, which sets each
 * flag only when its key exists. As a side effect it pushes the panic flag into
 * AreaModel.setPanicAlarm as 1 or 2. getTroubles takes resources from the GatewayMobile instance
 * and lists labels in a fixed order. chime_is_off, panic_alarm, tamper_alarm and all are stored as
 * fields but produce no label there.
 */
package com.galvinix.gatewaymobile.models;

import android.content.res.Resources;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TroubleModel {

    /**
     * Public and not set by the parser; callers assign it directly.
     */
    public int id;

    private boolean fire_alarm;
    private boolean fuse_fail;
    private boolean chime_is_off;
    private boolean sdcard_fail;
    private boolean gsm_line_fail;
    private boolean wifi_fail;
    /**
     * Public so callers can read it directly; it also drives the AreaModel panic value during
     * parsing.
     */
    public boolean panic_alarm;
    private boolean code_attempts_alarm;
    private boolean gprs_fail;
    private boolean can_bus_fail;
    private boolean duress_alarm;
    private boolean mains_fail;
    private boolean ethernet_fail;
    private boolean real_time_clock_status;
    private boolean phone_line_fail;
    private boolean rf_jamming_alarm;
    private boolean dect_fail;
    private boolean medical_alarm;
    private boolean panel_tamper;
    private boolean low_battery;
    /**
     * Filled from the JSON key "tamper", not "tamper_alarm".
     */
    private boolean tamper_alarm;
    public boolean all;
    private boolean temperature_alarm;

    /**
     * Leaves every flag false, so getTroubles returns an empty list and AreaModel is not touched.
     */
    TroubleModel(){

    }

    /**
     * Parses immediately. An unparseable string leaves all flags false and skips the AreaModel
     * update.
     */
    public TroubleModel(String stringTrouble){
        this.convertJsonTroubleData(stringTrouble);
    }

    public boolean isSdcard_fail() {
        return sdcard_fail;
    }

    public void setSdcard_fail(boolean sdcard_fail) {
        this.sdcard_fail = sdcard_fail;
    }


    /**
     * Returns null only when the application resources are null; otherwise it returns a list,
     * possibly empty. The order is fixed by the checks below, e.g. mains_fail plus wifi_fail gives
     * [mains label, Wi-Fi label]. Low battery reuses the same trouble_low_battery label as the
     * device models.
     */
    ArrayList<String> getTroubles() {
        Resources res =  GatewayMobile.getInstance().getResources();
        if(res == null)
            return null;

        ArrayList<String> listFailures =  new ArrayList<String>();
        if(fire_alarm)
            listFailures.add(res.getString(R.string.fire_alarm));
        if(fuse_fail)
            listFailures.add(res.getString(R.string.fuse_fail));
        if(sdcard_fail)
            listFailures.add(res.getString(R.string.sdcard_fail));
        if(gsm_line_fail)
            listFailures.add(res.getString(R.string.gsm_line_fail));
        if(duress_alarm)
            listFailures.add(res.getString(R.string.duress_alarm));
        if(code_attempts_alarm)
            listFailures.add(res.getString(R.string.code_attempts_alarm));
        if(can_bus_fail)
            listFailures.add(res.getString(R.string.can_bus_fail));
        if(gprs_fail)
            listFailures.add(res.getString(R.string.gprs_fail));
        if(mains_fail)
            listFailures.add(res.getString(R.string.mains_fail));
        if(ethernet_fail)
            listFailures.add(res.getString(R.string.ethernet_fail));
        if(real_time_clock_status)
            listFailures.add(res.getString(R.string.real_time_clock_status));
        if(phone_line_fail)
            listFailures.add(res.getString(R.string.phone_line_fail));
        if(rf_jamming_alarm)
            listFailures.add(res.getString(R.string.rf_jamming_alarm));
        if(dect_fail)
            listFailures.add(res.getString(R.string.dect_failed));
        if(low_battery)
            listFailures.add(res.getString(R.string.trouble_low_battery));
        if(panel_tamper)
            listFailures.add(res.getString(R.string.panel_tamper));
        if(medical_alarm)
            listFailures.add(res.getString(R.string.medical_alarm));
        if(wifi_fail)
            listFailures.add(res.getString(R.string.events_wifi_fail));

        return listFailures;
    }

    /**
     * Works in two stages: build the JSONObject, then copy each present boolean key. A failure in
     * the first stage ends the method early without changing any field.
     */
    private void convertJsonTroubleData(String stringTrouble) {
        JSONObject objTrouble = null;
        try {
            objTrouble = new JSONObject(stringTrouble);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (objTrouble == null)
            return;

       try {
            if (objTrouble.has("fire_alarm")) {
                this.fire_alarm = objTrouble.getBoolean("fire_alarm");
            }

            if (objTrouble.has("fuse_fail")) {
                this.fuse_fail = objTrouble.getBoolean("fuse_fail");
            }

            if (objTrouble.has("chime_is_off")) {
                this.chime_is_off = objTrouble.getBoolean("chime_is_off");
            }

            if (objTrouble.has("sdcard_fail")) {
                this.sdcard_fail = objTrouble.getBoolean("sdcard_fail");
            }

            if (objTrouble.has("gsm_line_fail")) {
                this.gsm_line_fail = objTrouble.getBoolean("gsm_line_fail");
            }

            if (objTrouble.has("wifi_fail")) {
                this.wifi_fail = objTrouble.getBoolean("wifi_fail");
            }

            if (objTrouble.has("panic_alarm")) {
                this.panic_alarm = objTrouble.getBoolean("panic_alarm");
            }
            // Runs on every parse that gets this far, even when "panic_alarm" is absent. For a
            // fresh object the field is then false, so AreaModel receives 2.
            if(panic_alarm)
                AreaModel.setPanicAlarm(1);
            else
                AreaModel.setPanicAlarm(2);

            if (objTrouble.has("code_attempts_alarm")) {
                this.code_attempts_alarm = objTrouble.getBoolean("code_attempts_alarm");
            }

            if (objTrouble.has("gprs_fail")) {
                this.gprs_fail = objTrouble.getBoolean("gprs_fail");
            }

            if (objTrouble.has("can_bus_fail")) {
                this.can_bus_fail = objTrouble.getBoolean("can_bus_fail");
            }

            if (objTrouble.has("duress_alarm")) {
                this.duress_alarm = objTrouble.getBoolean("duress_alarm");
            }

            if (objTrouble.has("mains_fail")) {
                this.mains_fail = objTrouble.getBoolean("mains_fail");
            }

            if (objTrouble.has("ethernet_fail")) {
                this.ethernet_fail = objTrouble.getBoolean("ethernet_fail");
            }

            if (objTrouble.has("real_time_clock_status")) {
                this.real_time_clock_status = objTrouble.getBoolean("real_time_clock_status");
            }

            if (objTrouble.has("phone_line_fail")) {
                this.phone_line_fail = objTrouble.getBoolean("phone_line_fail");
            }

            if (objTrouble.has("rf_jamming_alarm")) {
                this.rf_jamming_alarm = objTrouble.getBoolean("rf_jamming_alarm");
            }

            if (objTrouble.has("dect_fail")) {
                this.dect_fail = objTrouble.getBoolean("dect_fail");
            }

            if (objTrouble.has("medical_alarm")) {
                this.medical_alarm = objTrouble.getBoolean("medical_alarm");
            }

            if (objTrouble.has("low_battery")) {
                this.low_battery = objTrouble.getBoolean("low_battery");
            }

            if (objTrouble.has("tamper")) {
                this.tamper_alarm = objTrouble.getBoolean("tamper");
            }

            if (objTrouble.has("panel_tamper")) {
                this.panel_tamper = objTrouble.getBoolean("panel_tamper");
            }

            // "all" is stored only; getTroubles does not use it.
            if (objTrouble.has("all")) {
                this.all = objTrouble.getBoolean("all");
            }

        } catch (JSONException e) {
            // Only printed. Keys after the failing one are skipped, and if the failure comes
            // before the panic step, AreaModel is not updated.
            e.printStackTrace();
        }
    }

    public boolean isWifi_fail() {
        return wifi_fail;
    }

    public void setWifi_fail(boolean wifi_fail) {
        this.wifi_fail = wifi_fail;
    }
}
