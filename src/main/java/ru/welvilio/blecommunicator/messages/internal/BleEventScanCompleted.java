/*
 * Bus event marking the end of a scan; the single flag set at construction separates a completion
 * with a Bluetooth fault from a normal one.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event scan completed
 */

public class BleEventScanCompleted implements IBusMessage
{
    public final boolean bleFault;

    public BleEventScanCompleted(boolean bleFault)
    {
        this.bleFault = bleFault;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventScanCompleted.class.getSimpleName();
    }
}
