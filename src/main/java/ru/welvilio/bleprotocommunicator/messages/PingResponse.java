/*
 * Ping reply that carries a camera status code, like the other replies, and also acts as an
 * outgoing communicator message and a bus message.
 */
package ru.welvilio.bleprotocommunicator.messages;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class PingResponse extends GenericResponse implements ICommunicatorOutputMessage, IBusMessage
{

    public PingResponse (ECameraErrorCode code)
    {
        // No originating request is passed up, so the inherited final request field is always null
        // for a ping reply.
        super (code, null);
    }

    @Override
    public String getShortDesc ()
    {
        return PingResponse.class.getSimpleName ();
    }

    @Override
    public String getMessageTypeUrl ()
    {
        // As in Ping, every outgoing-message method here returns null or zero.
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
