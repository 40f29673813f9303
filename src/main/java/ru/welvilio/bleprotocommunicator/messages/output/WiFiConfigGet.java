/*
 * Request with no payload that reads the Wi-Fi configuration. Unlike the other requests here, it
 * supplies its own fallback for a timeout. When no reply comes within 10000 ms, it provides a
 * WiFiConfigGetResponse marked as timed out, in place of the reply from the camera.
 */
package ru.welvilio.bleprotocommunicator.messages.output;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.EWiFiSecurityType;
import ru.welvilio.bleprotocommunicator.messages.aux.WiFiConfig;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigGetResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class WiFiConfigGet implements ICommunicatorOutputMessage, IBusMessage {
    @Override
    public Class getResponseClass() {
        return WiFiConfigGetResponse.class;
    }

    @Override
    public IBusMessage getMessageOnResponseTimeout() {
        // Each call builds a new response that holds STATUS_TIMEDOUT, a config with UNKNOWN
        // security type and blank strings, and this request as the third argument. That lets a
        // timeout be handled on the same path as a real reply.
        return new WiFiConfigGetResponse(ECameraErrorCode.STATUS_TIMEDOUT, new WiFiConfig(EWiFiSecurityType.UNKNOWN, "", ""), this);
    }

    @Override
    public String getShortDesc() {
        return WiFiConfigGet.class.getSimpleName();
    }

    @Override
    public long getMaxTimeToResponseMs() {
        return 10000;
    }

    @Override
    public String getMessageTypeUrl() {
        return "CloudCamera.GetWifiState";
    }

    @Override
    public String getResponseTypeUrl() {
        return "CloudCamera.GetWifiState.Response";
    }
}
