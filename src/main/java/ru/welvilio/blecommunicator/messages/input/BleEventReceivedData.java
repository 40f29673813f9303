/*
 * Bus message wrapping a block of received bytes, exposing the constructor's array unchanged
 * through data, with no copy made.
 */
package ru.welvilio.blecommunicator.messages.input;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event received data
 */

public class BleEventReceivedData implements IBusMessage
{
    public final byte[] data;

    public BleEventReceivedData(byte[] receivedData)
    {
        data = receivedData;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventReceivedData.class.getSimpleName();
    }
}
