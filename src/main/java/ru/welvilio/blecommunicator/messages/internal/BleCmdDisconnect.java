/*
 * Bus command with no payload; its only behaviour is reporting its simple class name.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble cmd disconnect
 */

public class BleCmdDisconnect implements IBusMessage
{
    @Override
    public String getShortDesc()
    {
        return BleCmdDisconnect.class.getSimpleName();
    }
}
