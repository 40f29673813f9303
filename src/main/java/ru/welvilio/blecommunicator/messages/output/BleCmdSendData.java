/*
 * Bus command to send bytes tagged with a numeric id; the pair is wrapped in a TrackedBinaryData
 * and exposed only through getData and getId, so the id can be matched against the send result
 * events.
 */
package ru.welvilio.blecommunicator.messages.output;

import ru.welvilio.blecommunicator.messages.output.internal.TrackedBinaryData;
import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble cmd send tracked binary data
 */

public class BleCmdSendData implements IBusMessage
{
    private final TrackedBinaryData mData;

    public BleCmdSendData(final byte[] data, final int id)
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
        return BleCmdSendData.class.getSimpleName();
    }
}
