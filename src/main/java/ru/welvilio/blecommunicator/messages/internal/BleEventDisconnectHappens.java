/*
 * Bus event that a device disconnected after having connected, carrying that device's address
 * exactly as given to the constructor; it holds no other state.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event disconnect happens after connect
 */

public class BleEventDisconnectHappens implements IBusMessage
{
    public final String deviceAddress;

    public BleEventDisconnectHappens(String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    @Override
    public String getShortDesc()
    {
        return BleEventDisconnectHappens.class.getSimpleName();
    }
}
