/*
 * Reply to a Wi-Fi configuration write that adds no data, leaving the inherited status code as the
 * only result callers can check.
 */
package ru.welvilio.bleprotocommunicator.messages.input;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class WiFiConfigSetResponse extends GenericResponse implements IBusMessage
{
    public WiFiConfigSetResponse (ECameraErrorCode code, ICommunicatorOutputMessage request)
    {
        super (code, request);
    }

    @Override
    public String getShortDesc ()
    {
        return WiFiConfigSetResponse.class.getSimpleName ();
    }
}
