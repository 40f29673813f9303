/*
 * Bus command naming the device address to connect to; the address string is kept exactly as
 * passed.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble cmd connect
 */

public class BleCmdConnect implements IBusMessage
{
    public final String deviceAddress;

    public BleCmdConnect(String address)
    {
        this.deviceAddress = address;
    }

    @Override
    public String getShortDesc()
    {
        return BleCmdConnect.class.getSimpleName();
    }
}
