/*
 * Outgoing ping message for the communicator; each of its interface methods returns null or zero,
 * so it declares no message type URL, response class, response type URL, response time limit or
 * timeout message.
 */
package ru.welvilio.bleprotocommunicator.messages;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.utils.messager.IBusMessage;

public class Ping implements ICommunicatorOutputMessage
{
    @Override
    public String getMessageTypeUrl ()
    {
        return null;
    }

    @Override
    public long getMaxTimeToResponseMs ()
    {
        return 0;
    }

    @Override
    public IBusMessage getMessageOnResponseTimeout ()
    {
        return null;
    }

    @Override
    public Class getResponseClass ()
    {
        return null;
    }

    @Override
    public String getResponseTypeUrl ()
    {
        return null;
    }

}
