/*
 * A Measurement that adds one float air pressure reading; serial, interface id, panel time, area
 * and zone go to the Measurement constructor.
 */
package com.galvinix.gatewaymobile.classes;

public class AirPressure extends Measurement {
    private float air_pressure;
    public AirPressure(String sn, Long interfaceId, String panel_time, int myArea, int myZone, float air_pressure)
    {
        super(sn, interfaceId, panel_time, myArea, myZone);
        this.air_pressure = air_pressure;
    }
    public float getAirPressure() {
        return air_pressure;
    }

    public void setAirPressure(float fnResult) {
        this.air_pressure = fnResult;
    }
}
