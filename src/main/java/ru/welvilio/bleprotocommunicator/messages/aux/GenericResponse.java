/*
 * Base for replies: holds the camera status code and the outgoing message the reply answers, both
 * fixed at construction and possibly null.
 */
package ru.welvilio.bleprotocommunicator.messages.aux;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;

public class GenericResponse
{
    public final ECameraErrorCode code;
    public final ICommunicatorOutputMessage request;

    public GenericResponse (ECameraErrorCode code, ICommunicatorOutputMessage request)
    {
        this.code = code;
        this.request = request;
    }
}
