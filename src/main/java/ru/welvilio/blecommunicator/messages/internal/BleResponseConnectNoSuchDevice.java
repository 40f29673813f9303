package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * message to compare addresses and find who is
 * ble response to connecting no such device error
 */

public class BleResponseConnectNoSuchDevice implements IBusMessage
{
    public final String deviceAddress;

    /**
     * Echoes the requested address so that whoever asked can match this no-such-device reply to
     * its own request.
     */
    public BleResponseConnectNoSuchDevice(final String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String getShortDesc()
    {
        return BleResponseConnectNoSuchDevice.class.getSimpleName();
    }
}
