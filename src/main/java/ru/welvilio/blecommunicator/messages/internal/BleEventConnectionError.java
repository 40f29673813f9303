/*
 * Bus event reporting a connection error for a device address, with a flag giving the connection
 * state that came with it; both values are final and set once in the constructor.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event connection error happens
 */

public class BleEventConnectionError implements IBusMessage
{
    public final String deviceAddress;
    public final boolean newStateConnected;

    public BleEventConnectionError(String deviceAddress, boolean newStateConnected)
    {
        this.deviceAddress = deviceAddress;
        this.newStateConnected = newStateConnected;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventConnectionError.class.getSimpleName();
    }
}
