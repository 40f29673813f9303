/*
 * Request that carries a camera key, a secret and two lists of URLs, asking for them to be stored
 * as cloud credentials. The reply is matched to SetCloudCredentialsResponse through the paired
 * type strings and must arrive within 10000 ms. On timeout this class supplies no message.
 */
package ru.welvilio.bleprotocommunicator.messages.output;

import java.util.List;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.input.SetCloudCredentialsResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class SetCloudCredentials implements ICommunicatorOutputMessage, IBusMessage {
    public final String cameraKey;
    public final String cameraSecret;
    /**
     * The constructor stores both lists by reference and does not copy them, so later changes the
     * caller makes to a list also change what this message carries.
     */
    public final List<String> wsUrl;
    public final List<String> restUrl;

    /**
     * No checks are made, so null keys, secrets or lists are stored as given.
     */
    public SetCloudCredentials(String cameraKey, String cameraSecret, List<String> wsUrl, List<String> restUrl)    {
        this.cameraKey = cameraKey;
        this.cameraSecret = cameraSecret;
        this.wsUrl = wsUrl;
        this.restUrl = restUrl;
    }

    @Override
    public Class getResponseClass() {
        return SetCloudCredentialsResponse.class;
    }

    @Override
    public String getShortDesc() {
        return SetCloudCredentials.class.getSimpleName();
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
        return "CloudCamera.SetCloudCredentials";
    }

    @Override
    public String getResponseTypeUrl() {
        return "CloudCamera.SetCloudCredentials.Response";
    }
}
