/*
 * Bus event that discovery on a device turned up an unexpected service pattern; two flags record
 * which characteristic groups were present, so subscribers can tell a partial match apart.
 */
package ru.welvilio.blecommunicator.messages.internal;

import android.bluetooth.BluetoothDevice;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event services discover unexpected pattern
 */

public class BleEventUnexpectedDesiredService implements IBusMessage
{
    public final BluetoothDevice device;
    public final boolean isFoundRxTxCharacteristic; // true if found rx/tx characteristic
    public final boolean isFoundFcCharacteristic; // true if found fc characteristic

    /**
     * For example, passing true then false describes a device where rx/tx was found but fc was
     * not.
     */
    public BleEventUnexpectedDesiredService(BluetoothDevice device,
                                            boolean isFoundRxTxCharacteristic,
                                            boolean isFoundFcCharacteristic)
    {
        this.device = device;
        this.isFoundRxTxCharacteristic = isFoundRxTxCharacteristic;
        this.isFoundFcCharacteristic = isFoundFcCharacteristic;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventUnexpectedDesiredService.class.getSimpleName();
    }
}
