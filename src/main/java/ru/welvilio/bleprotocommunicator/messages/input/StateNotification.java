/*
 * Bus message reporting the camera's current state together with a status code and the request it
 * relates to.
 */
package ru.welvilio.bleprotocommunicator.messages.input;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraState;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class StateNotification extends GenericResponse implements IBusMessage
{
    public final ECameraState state;

    /**
     * State comes first and the error code second, the reverse of the other replies, which take
     * the code as their first argument.
     */
    public StateNotification (ECameraState state, ECameraErrorCode errCode, ICommunicatorOutputMessage request)
    {
        super (errCode, request);
        this.state = state;
    }

    @Override
    public String getShortDesc ()
    {
        return StateNotification.class.getSimpleName ();
    }
}
