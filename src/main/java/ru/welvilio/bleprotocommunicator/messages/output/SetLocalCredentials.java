/*
 * Request that carries a login and a password to be set as local credentials. The reply is matched
 * to SetLocalCredentialsResponse through the paired type strings and must arrive within 10000 ms,
 * and no timeout message is supplied.
 */
package ru.welvilio.bleprotocommunicator.messages.output;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.input.SetLocalCredentialsResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class SetLocalCredentials implements ICommunicatorOutputMessage, IBusMessage {
    public final String login;
    public final String password;

    /**
     * Stores both values unchanged with no validation, so null is accepted for either.
     */
    public SetLocalCredentials(String login, String password)   {
        this.login = login;
        this.password = password;
    }

    @Override
    public Class getResponseClass() {
        return SetLocalCredentialsResponse.class;
    }

    @Override
    public String getShortDesc() {
        return SetLocalCredentials.class.getSimpleName();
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
        return "CloudCamera.SetLocalCredentials";
    }

    @Override
    public String getResponseTypeUrl() {
        return "CloudCamera.SetLocalCredentials.Response";
    }
}
