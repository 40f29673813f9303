/*
 * Decodes a GetWifiState reply into a WiFiConfigGetResponse that carries the status, the current
 * network's security type and SSID, and the request. The status, the wifi status, the security and
 * the SSID must all be present; otherwise each missing piece is logged and null is returned, as it
 * is for malformed bytes. The password in the built WiFiConfig is always left null.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.aux.EWiFiSecurityType;
import ru.welvilio.bleprotocommunicator.messages.aux.WiFiConfig;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigGetResponse;
import ru.welvilio.cameraclient.proto.Cloudcamera;
import ru.welvilio.utils.messager.IBusMessage;

public class WiFiConfigGetResponseParser implements IProtobufParser {
    private static final String TAG = WiFiConfigGetResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request)  {
        IBusMessage result = null;

        try{
            Cloudcamera.GetWifiState.Response parsedInfoResponce = Cloudcamera.GetWifiState.Response.parseFrom(payload);

            // Even an error reply fails this check when it lacks a wifi status, so it gives null
            // rather than a message with an error code.
            if ( parsedInfoResponce.hasRet()
                    && parsedInfoResponce.hasWifiStatus()
                    && parsedInfoResponce.getWifiStatus().hasSecurity()
                    && parsedInfoResponce.getWifiStatus().hasSsid()
            ) {
                // Security is converted through its protobuf number, and the password argument is
                // null because only security and SSID are read from the reply.
                WiFiConfig wiFiConfig = new WiFiConfig(
                        EWiFiSecurityType.fromInt(
                                parsedInfoResponce.getWifiStatus().getSecurity().getNumber()
                        ),
                        parsedInfoResponce.getWifiStatus().getSsid() ,
                        null
                );

                result = new WiFiConfigGetResponse(
                        ECameraErrorCode.fromInt(parsedInfoResponce.getRet().getNumber()),
                        wiFiConfig,
                        request
                );
            }
            else{
                Log.e(TAG, "Isn't valid input object: ");
                Log.e(TAG, "hasWifiStatus = " + parsedInfoResponce.hasWifiStatus());
                // The inner flags are read only when the wifi status exists, so the log shows
                // exactly which required field was absent.
                if(parsedInfoResponce.hasWifiStatus()) {
                    Log.e(TAG, "hasSecurity = " + parsedInfoResponce.getWifiStatus().hasSecurity());
                    Log.e(TAG, "hasSsid = " + parsedInfoResponce.getWifiStatus().hasSsid());
                }
                Log.e(TAG, "hasRet = " + parsedInfoResponce.hasRet() + ", ret = " + parsedInfoResponce.getRet());
            }
        }
        catch (InvalidProtocolBufferException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        return result;
    }
}
