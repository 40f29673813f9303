/*
 * Reply to a Wi-Fi configuration read, wrapping the returned WiFiConfig with the inherited status
 * code and request.
 */
package ru.welvilio.bleprotocommunicator.messages.input;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.bleprotocommunicator.messages.aux.WiFiConfig;
import ru.welvilio.utils.messager.IBusMessage;

public class WiFiConfigGetResponse extends GenericResponse implements IBusMessage
{
    public final WiFiConfig wiFiConfig;

    /**
     * The config sits between the code and the request; it may be null, since nothing here checks
     * it.
     */
    public WiFiConfigGetResponse (ECameraErrorCode code, WiFiConfig cfg, ICommunicatorOutputMessage request)
    {
        super (code, request);
        this.wiFiConfig = cfg;
    }

    @Override
    public String getShortDesc ()
    {
        return WiFiConfigGetResponse.class.getSimpleName ();
    }
}
