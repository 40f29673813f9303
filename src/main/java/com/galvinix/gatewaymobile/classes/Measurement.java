package com.galvinix.gatewaymobile.classes;

import com.galvinix.gatewaymobile.global.GlobalMethods;

import java.util.Date;

/**
 * Base for one reading: its control panel, dect_interface value, device type and id, and panel
 * timestamp in epoch milliseconds.
 */
public class Measurement {

    public static final String TAG = "Measurement";

    private String control_panel;
    private Long dect_interface;
    private int device_type;
    private int device_id;
    private long panel_time;

    Measurement(String control_panel, Long dect_interface, String panel_time, int device_type, int device_id) {
        this.control_panel = control_panel;
        this.dect_interface = dect_interface;
        setPanelTime(panel_time);
        this.device_type = device_type;
        this.device_id = device_id;
    }

    /**
     * Leaves every field at its default, so panel_time is 0.
     */
    Measurement() {

    }

    public String getControlPanel() {
        return control_panel;
    }

    public void setControlPanel(String control_panel) {
        this.control_panel = control_panel;
    }

    public Long getDectInterface() {
        return dect_interface;
    }

    public void setDectInterface(Long dect_interface) {
        this.dect_interface = dect_interface;
    }

    public long getPanelTime() {
        return panel_time;
    }

    /**
     * Tries the whole-second pattern first, then the fractional one with the fraction cut to
     * milliseconds. Both treat the
     * trailing Z as a literal, so the parsed date is then converted from UTC to local time. If
     * neither pattern matches, panel_time keeps its previous value, which is 0 from the
     * constructor.
     */
    private void setPanelTime(String panelTime) {
        Date date = GlobalMethods.getDateByFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", panelTime);
        if (date == null)
            date = GlobalMethods.getDateByFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    panelTime.replaceFirst("(\\.\\d{3})\\d+", "$1"));
        if (date != null) {
            date = GlobalMethods.convertDateToLocal(date, "UTC");
            this.panel_time = date.getTime();
        }
    }

    public int getDeviceType() {
        return device_type;
    }

    public void setDeviceType(int device_type) {
        this.device_type = device_type;
    }

    public int getDeviceId() {
        return device_id;
    }

    public void setDeviceId(int device_id) {
        this.device_id = device_id;
    }
}
