package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble response to start scan if scan started ok
 */

public class BleResponseScanStarted implements IBusMessage
{
    /**
     * The scan is reported as started even when this is true, so receivers must check it
     * themselves.
     */
    public final boolean gpsDisabled;

    public BleResponseScanStarted(final boolean gpsDisabled)
    {
        this.gpsDisabled = gpsDisabled;
    }

    @Override
    public String getShortDesc()
    {
        return BleResponseScanStarted.class.getSimpleName();
    }
}
