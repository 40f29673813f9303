/*
 * Bus event signalling that a device can now be communicated with; unlike the address-based
 * events, it keeps the BluetoothDevice object itself, stored once in the constructor.
 */
package ru.welvilio.blecommunicator.messages.internal;

import android.bluetooth.BluetoothDevice;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event services discover success
 * got rx/tx/fc
 * ready to communicate
 */

public class BleEventReadyToCommunicate implements IBusMessage
{
    public final BluetoothDevice device;


    public BleEventReadyToCommunicate(BluetoothDevice device)
    {
        this.device = device;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventReadyToCommunicate.class.getSimpleName();
    }
}
