/*
 * Bus response delivering devices as a map from string key to BleDeviceDescriptor; the passed map
 * is stored without copying, so later changes to it remain visible through devicesMap.
 */
package ru.welvilio.blecommunicator.messages.internal;

import java.util.Map;

import ru.welvilio.blecommunicator.BleDeviceDescriptor;
import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble scan response to get devices list
 */

public class BleResponseKnownDevices implements IBusMessage
{
    public final Map<String, BleDeviceDescriptor> devicesMap;


    public BleResponseKnownDevices(final Map<String, BleDeviceDescriptor> devicesMap)
    {
        this.devicesMap = devicesMap;
    }

    @Override
    public String getShortDesc()
    {
        return BleResponseKnownDevices.class.getSimpleName();
    }
}
