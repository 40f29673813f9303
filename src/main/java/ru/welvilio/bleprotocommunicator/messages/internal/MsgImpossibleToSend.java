/*
 * Bus message reporting that an outgoing communicator message could not be sent. It carries the
 * failed message and a disconnection flag, and getShortDesc returns the simple class name.
 */
package ru.welvilio.bleprotocommunicator.messages.internal;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.utils.messager.IBusMessage;

public class MsgImpossibleToSend implements IBusMessage {
    public final boolean isDisconnected;
    public final ICommunicatorOutputMessage failedMessage;

    public MsgImpossibleToSend(boolean isDisconnected, ICommunicatorOutputMessage failedMessage)    {
        this.isDisconnected = isDisconnected;
        this.failedMessage = failedMessage;
    }

    @Override
    public String getShortDesc() {
        return MsgImpossibleToSend.class.getSimpleName();
    }
}
