/*
 * Request with no payload that asks for local credentials. It declares GetLocalCredentialsResponse
 * as the reply class, names the request and response types by string, and allows 10000 ms for the
 * reply.
 */
package ru.welvilio.bleprotocommunicator.messages.output;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.input.GetLocalCredentialsResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class GetLocalCredentials implements ICommunicatorOutputMessage, IBusMessage {
    @Override
    public Class getResponseClass() {
        return GetLocalCredentialsResponse.class;
    }

    @Override
    public String getShortDesc() {
        return GetLocalCredentials.class.getSimpleName();
    }

    @Override
    public long getMaxTimeToResponseMs() {
        return 10000;
    }

    /**
     * Returns null, so no substitute message is supplied when the reply does not arrive within the
     * 10 s limit.
     */
    @Override
    public IBusMessage getMessageOnResponseTimeout() {
        return null;
    }

    @Override
    public String getMessageTypeUrl() {
        return "CloudCamera.GetLocalCredentials";
    }

    @Override
    public String getResponseTypeUrl() {
        return "CloudCamera.GetLocalCredentials.Response";
    }
}
