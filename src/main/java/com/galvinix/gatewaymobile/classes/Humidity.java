/*
 * A Measurement whose constructor stores the raw value divided by 100, so 4550 becomes 45.5; the
 * setter stores its argument unscaled.
 */
package com.galvinix.gatewaymobile.classes;

public class Humidity extends Measurement {
    private float humidity;


    public Humidity(String control_panel, Long dect_interface, String panel_time, int device_type, int device_id, float value) {
        super(control_panel, dect_interface, panel_time, device_type, device_id);
        this.humidity = value / 100f;
    }


    public float getHumidity() {
        return humidity;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }


}
