/*
 * Bus event reporting a successful connection, identified by the device address string it was
 * built with and cannot change afterwards.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event connect success
 */

public class BleEventConnectSuccess implements IBusMessage
{
    public final String deviceAddress;

    public BleEventConnectSuccess(String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventConnectSuccess.class.getSimpleName();
    }
}
