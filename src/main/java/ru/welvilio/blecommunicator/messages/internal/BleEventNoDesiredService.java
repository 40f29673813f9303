/*
 * Bus event that service discovery on a device did not find the wanted service; it carries the
 * Android BluetoothDevice reference itself rather than an address string.
 */
package ru.welvilio.blecommunicator.messages.internal;

import android.bluetooth.BluetoothDevice;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event services discover no desired service
 */

public class BleEventNoDesiredService implements IBusMessage
{
    public final BluetoothDevice device;


    public BleEventNoDesiredService(BluetoothDevice device)
    {
        this.device = device;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventNoDesiredService.class.getSimpleName();
    }
}
