package com.galvinix.gatewaymobile.interfaces;

import com.galvinix.gatewaymobile.network.model.response.BaseDevice;

/**
 * Takes the same BaseDevice argument as CallToDevicesInterface.
 */
public interface OnDeviceItemClickListener {
    void onItemClick(BaseDevice mDevice);
}
