/*
 * Immutable bus message holding a text form of a message received from the camera, the camera
 * error code that came with it, and an alert flag. getShortDesc returns the simple class name.
 */
package ru.welvilio.bleprotocommunicator.messages.internal;

import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.utils.messager.IBusMessage;

public class MsgSLLMessageFromCameraReceived implements IBusMessage {
    public final String messageStrView;
    public final ECameraErrorCode mResponseCode;
    public final boolean alert;

    public MsgSLLMessageFromCameraReceived(String messageStrView, ECameraErrorCode mResponseCode, boolean alert) {
        this.messageStrView = messageStrView;
        this.mResponseCode = mResponseCode;
        this.alert = alert;
    }

    @Override
    public String getShortDesc() {
        return MsgSLLMessageFromCameraReceived.class.getSimpleName();
    }
}
