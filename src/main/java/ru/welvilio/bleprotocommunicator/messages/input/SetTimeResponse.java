/*
 * Reply to a set-time request holding only the inherited status code and originating request,
 * described on the bus by its simple class name.
 */
package ru.welvilio.bleprotocommunicator.messages.input;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class SetTimeResponse extends GenericResponse implements IBusMessage
{
    public SetTimeResponse (ECameraErrorCode code, ICommunicatorOutputMessage request)
    {
        super (code, request);
    }

    @Override
    public String getShortDesc ()
    {
        return SetTimeResponse.class.getSimpleName ();
    }
}
