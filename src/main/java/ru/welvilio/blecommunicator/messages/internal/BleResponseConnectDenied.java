package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * message to compare addresses and find who is
 * ble response to connect try then connect refused
 */

public class BleResponseConnectDenied implements IBusMessage
{
    public final String deviceAddress;

    /**
     * Receivers compare this address with the one they requested, to tell whose connect attempt
     * was refused.
     */
    public BleResponseConnectDenied(final String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String getShortDesc()
    {
        return BleResponseConnectDenied.class.getSimpleName();
    }
}
