/*
 * Reply to a camera info request, carrying firmware and hardware versions, the protocol version
 * split into major and minor numbers, the serial number and the Wi-Fi MAC, plus the inherited
 * status code and request.
 */
package ru.welvilio.bleprotocommunicator.messages.input;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse;
import ru.welvilio.utils.messager.IBusMessage;

public class GetCameraInfoResponse extends GenericResponse implements IBusMessage
{
    public final String fwVersion;
    public final String hwVersion;
    public final int protocolVersionMajor;
    public final int protocolVersionMinor;
    public final String serialNumber;
    public final String macWiFi;

    /**
     * The request comes last, after all the info fields, so this argument order must be kept when
     * constructing the reply.
     */
    public GetCameraInfoResponse (ECameraErrorCode code, String fwVersion, String hwVersion, int protocolVersionMajor, int protocolVersionMinor, String serialNumber, String macWiFi, ICommunicatorOutputMessage request)
    {
        super (code, request);
        this.fwVersion = fwVersion;
        this.hwVersion = hwVersion;
        this.protocolVersionMajor = protocolVersionMajor;
        this.protocolVersionMinor = protocolVersionMinor;
        this.serialNumber = serialNumber;
        this.macWiFi = macWiFi;
    }

    @Override
    public String getShortDesc ()
    {
        return GetCameraInfoResponse.class.getSimpleName ();
    }
}
