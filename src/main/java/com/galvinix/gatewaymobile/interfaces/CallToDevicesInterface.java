/*
 * Two callbacks on a BaseDevice: one switches its state and one shows its details.
 */
package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.network.model.response.BaseDevice;

public interface CallToDevicesInterface {
    void switchDeviceState(BaseDevice device);
    void showDeviceDetails(BaseDevice device);
}
