/*
 * A Measurement that adds one float gas reading; serial, interface id, panel time, area and zone
 * go to the Measurement constructor.
 */
package com.galvinix.gatewaymobile.classes;

public class CleanAir extends Measurement {
    private float gas_value;
    public CleanAir(String sn, Long interfaceId, String panel_time, int myArea, int myZone, float gas_value)
    {
        super(sn, interfaceId, panel_time, myArea, myZone);
        this.gas_value = gas_value;
    }
    public float getGasValue() {
        return gas_value;
    }

    public void setGasValue(float fnResult) {
        this.gas_value = fnResult;
    }
}
