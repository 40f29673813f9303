/*
 * Bus command with no payload, whose short description is just its simple class name.
 */
package ru.welvilio.blecommunicator.messages.internal;

import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble cmd reset cache
 */

public class BleCmdResetCache implements IBusMessage
{
    @Override
    public String getShortDesc()
    {
        return BleCmdResetCache.class.getSimpleName();
    }
}
