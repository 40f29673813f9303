/*
 * Reply to setting local credentials; it adds no data, so callers read only the inherited status
 * code and request, and getShortDesc reports the simple class name.
 */
package ru.welvilio.bleprotocommunicator.messages.input;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class SetLocalCredentialsResponse extends GenericResponse implements IBusMessage
{
    public SetLocalCredentialsResponse (ECameraErrorCode code, ICommunicatorOutputMessage request)
    {
        super (code, request);
    }

    @Override
    public String getShortDesc ()
    {
        return SetLocalCredentialsResponse.class.getSimpleName ();
    }
}
