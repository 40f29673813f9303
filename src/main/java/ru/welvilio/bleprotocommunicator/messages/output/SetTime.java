/*
 * Request that sets the camera clock from a Unix timestamp in seconds. It declares SetTimeResponse
 * as the reply class, allows 10000 ms for it, and supplies no timeout message.
 */
package ru.welvilio.bleprotocommunicator.messages.output;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.input.SetTimeResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class SetTime implements ICommunicatorOutputMessage, IBusMessage {
    /**
     * The value is in seconds, so a millisecond value such as System.currentTimeMillis() must be
     * divided by 1000 before it is passed in. Passing it unchanged would give a value 1000 times
     * too large.
     */
    public final long unixTimeStampSeconds;

    public SetTime(long unixTimeStampSeconds)  {
        this.unixTimeStampSeconds = unixTimeStampSeconds;
    }

    @Override
    public Class getResponseClass() {
        return SetTimeResponse.class;
    }

    @Override
    public String getShortDesc() {
        return SetTime.class.getSimpleName();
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
        return "Camera.General.Time.SetTime";
    }

    @Override
    public String getResponseTypeUrl() {
        return "Camera.General.Time.SetTime.Response";
    }
}
