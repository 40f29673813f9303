/*
 * Request that sends a whole WiFiConfig to be applied. It declares WiFiConfigSetResponse as the
 * reply class, names the request and response types by string, allows 10000 ms for the reply, and
 * returns null for the timeout message.
 */
package ru.welvilio.bleprotocommunicator.messages.output;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.WiFiConfig;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigSetResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class WiFiConfigSet implements ICommunicatorOutputMessage, IBusMessage {
    /**
     * Held by reference exactly as passed to the constructor. It is not copied and may be null.
     */
    public final WiFiConfig wiFiConfig;

    public WiFiConfigSet(WiFiConfig wiFiConfig)    {
        this.wiFiConfig = wiFiConfig;
    }

    @Override
    public Class getResponseClass() {
        return WiFiConfigSetResponse.class;
    }

    @Override
    public String getShortDesc() {
        return WiFiConfigSet.class.getSimpleName();
    }

    @Override
    public long getMaxTimeToResponseMs() {
        return 10000;
    }

    @Override
    public IBusMessage getMessageOnResponseTimeout() {
        return null;
    }

    @Override
    public String getMessageTypeUrl() {
        return "Camera.Connectivity.Wifi.Setup";
    }

    @Override
    public String getResponseTypeUrl() {
        return "Camera.Connectivity.Wifi.Setup.Response";
    }

}
