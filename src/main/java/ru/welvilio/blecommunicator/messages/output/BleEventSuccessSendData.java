/*
 * Bus event that a block of tagged data was sent; the bytes and id are held in a TrackedBinaryData
 * and read back through getData and getId, mirroring the error event so both outcomes carry the
 * same fields.
 */
package ru.welvilio.blecommunicator.messages.output;

import ru.welvilio.blecommunicator.messages.output.internal.TrackedBinaryData;
import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble command send data success
 */

public class BleEventSuccessSendData implements IBusMessage
{
    private final TrackedBinaryData mData;

    public BleEventSuccessSendData(final byte[] data, final int id)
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
        return BleEventSuccessSendData.class.getSimpleName();
    }
}
