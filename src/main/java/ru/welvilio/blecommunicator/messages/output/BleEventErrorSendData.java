/*
 * Bus event that sending a block of tagged data failed; the bytes and id are held in a
 * TrackedBinaryData, so a subscriber can relate the failure to a send command through getId.
 */
package ru.welvilio.blecommunicator.messages.output;

import ru.welvilio.blecommunicator.messages.output.internal.TrackedBinaryData;
import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble command send data
 * error
 */

public class BleEventErrorSendData implements IBusMessage
{
    private final TrackedBinaryData mData;

    public BleEventErrorSendData(final byte[] data, final int id)
    {
        this.mData = new TrackedBinaryData(data, id);
    }

    public byte[] getData()
    {
        return mData.data;
    }

    public int getId()
    {
        return mData.msgId;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventErrorSendData.class.getSimpleName();
    }
}
