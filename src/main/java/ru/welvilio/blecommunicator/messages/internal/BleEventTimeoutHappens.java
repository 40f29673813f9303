/*
 * Bus event signalling that a timeout occurred; it carries no data beyond its type and its
 * class-name description.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event timeout happens
 */

public class BleEventTimeoutHappens implements IBusMessage
{
    @Override
    public String getShortDesc()
    {
        return BleEventTimeoutHappens.class.getSimpleName();
    }
}
