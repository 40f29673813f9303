/*
 * Device subclass adding no fields or behavior of its own.
 */
package com.galvinix.gatewaymobile.models;

public class DectModel extends DeviceModel {

    public DectModel() {
        super();
    }
}
