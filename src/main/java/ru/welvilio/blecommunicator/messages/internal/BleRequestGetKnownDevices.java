/*
 * Bus request for the known-devices list; it holds no fields, so every instance is
 * interchangeable.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble scan request get devices list
 */

public class BleRequestGetKnownDevices implements IBusMessage
{
    public BleRequestGetKnownDevices()
    {
    }

    @Override
    public String getShortDesc()
    {
        return BleRequestGetKnownDevices.class.getSimpleName();
    }
}
