/*
 * Bus command to start a scan, carrying a time limit in milliseconds fixed at construction.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble cmd start scan
 */

public class BleCmdStartScan implements IBusMessage
{
    public final long timeLimitMs;

    /**
     * Stored as given, without any range check on the value.
     */
    public BleCmdStartScan(long timeLimitMs)
    {
        this.timeLimitMs = timeLimitMs;
    }

    @Override
    public String getShortDesc()
    {
        return BleCmdStartScan.class.getSimpleName();
    }
}
