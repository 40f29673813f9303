/*
 * Reply to a local credentials request, adding a login name to the inherited status code and
 * request.
 */
package ru.welvilio.bleprotocommunicator.messages.input;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class GetLocalCredentialsResponse extends GenericResponse implements IBusMessage
{
    public final String login;

    /**
     * The request comes before login here, unlike the info and state replies, which put the
     * request last.
     */
    public GetLocalCredentialsResponse (ECameraErrorCode code, ICommunicatorOutputMessage request, String login)
    {
        super (code, request);
        this.login = login;
    }

    @Override
    public String getShortDesc ()
    {
        return GetLocalCredentialsResponse.class.getSimpleName ();
    }
}
