/*
 * Parses the camera's reply to a Wifi.Setup request into a WiFiConfigSetResponse carrying the
 * status code and the originating request. It logs an error and returns null for malformed bytes,
 * a reply with no status, or a status for which ECameraErrorCode.fromInt returns null.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigSetResponse;
import ru.welvilio.cameraclient.proto.camera.connectivity.Wifi;
import ru.welvilio.utils.messager.IBusMessage;

public class WiFiConfigSetResponseParser implements IProtobufParser {

    private static final String TAG = WiFiConfigSetResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request) {
        // result is assigned only on the success path, so every logged failure, including a parse
        // exception, returns null.
        IBusMessage result = null;

        try {
            Wifi.Setup.Response parsedInfoResponce = Wifi.Setup.Response.parseFrom(payload);

            // An error status from the camera is not rejected here; it becomes the message's code
            // for the caller to act on.
            if (parsedInfoResponce.hasRet()) {
                ECameraErrorCode errorCode = ECameraErrorCode.fromInt(parsedInfoResponce.getRet().getNumber());
                if(errorCode != null) {
                    result = new WiFiConfigSetResponse(
                            errorCode, request
                    );
                }
                else{
                    Log.e(TAG, "Unknown return code: " + parsedInfoResponce.getRet().name()+ "(" + parsedInfoResponce.getRet().getNumber() + ")");
                }
            } else {
                Log.e(TAG, "No return code");
            }
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        return result;
    }
}
