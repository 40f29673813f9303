/*
 * Bus message reporting a receive error, pairing the bytes that actually arrived with the size
 * that was expected so subscribers can compare the two.
 */
package ru.welvilio.blecommunicator.messages.input;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event receive data
 * error
 */

public class BleEventErrorReceiveData implements IBusMessage
{
    public final byte[] receivedData;
    public final int expectedDataSize;

    /**
     * Stores the array reference without copying it, so later changes to the caller's array show
     * through receivedData.
     */
    public BleEventErrorReceiveData(byte[] receivedData, int expectedDataSize)
    {
        this.receivedData = receivedData;
        this.expectedDataSize = expectedDataSize;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventErrorReceiveData.class.getSimpleName();
    }
}
