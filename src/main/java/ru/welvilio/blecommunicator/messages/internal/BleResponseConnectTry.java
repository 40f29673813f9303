package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * message to compare addresses and find who is
 * ble response to connect message - try is ok
 */

public class BleResponseConnectTry implements IBusMessage
{
    public final String deviceAddress;

    /**
     * An accepted try is not yet a connection. The address lets each requester pick out the reply
     * meant for it.
     */
    public BleResponseConnectTry(final String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String getShortDesc()
    {
        return BleResponseConnectTry.class.getSimpleName();
    }
}
