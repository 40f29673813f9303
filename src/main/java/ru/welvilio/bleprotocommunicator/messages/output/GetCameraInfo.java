/*
 * Request with no payload, sent through the communicator to ask for camera information. It names
 * its own message type and the expected response type by string, declares GetCameraInfoResponse as
 * the reply class, and allows 10000 ms for the reply.
 */
package ru.welvilio.bleprotocommunicator.messages.output;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.input.GetCameraInfoResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class GetCameraInfo implements ICommunicatorOutputMessage, IBusMessage {
    @Override
    public Class getResponseClass() {
        return GetCameraInfoResponse.class;
    }

    @Override
    public String getShortDesc() {
        return GetCameraInfo.class.getSimpleName();
    }

    @Override
    public long getMaxTimeToResponseMs() {
        return 10000;
    }

    /**
     * Returns null, so this request supplies no substitute message when the 10 s wait ends without
     * a reply; whatever reads this value has to handle null.
     */
    @Override
    public IBusMessage getMessageOnResponseTimeout() {
        return null;
    }

    @Override
    public String getMessageTypeUrl() {
        return "Camera.General.Platform.GetCameraInfo";
    }

    @Override
    public String getResponseTypeUrl() {
        return "Camera.General.Platform.GetCameraInfo.Response";
    }
}
