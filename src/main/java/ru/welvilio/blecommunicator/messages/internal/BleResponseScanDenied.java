package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble response to start scan if scan denied
 */

public class BleResponseScanDenied implements IBusMessage
{
    /**
     * No reason is carried, so receivers learn only that the scan did not start.
     */
    public BleResponseScanDenied()
    {
    }

    @Override
    public String getShortDesc()
    {
        return BleResponseScanDenied.class.getSimpleName();
    }
}
