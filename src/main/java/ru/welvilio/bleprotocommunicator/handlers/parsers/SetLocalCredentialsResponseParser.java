/*
 * Maps the camera's SetLocalCredentials reply to a SetLocalCredentialsResponse that carries the
 * status code and the originating request. Malformed bytes, a reply without a status, or a status
 * for which fromInt returns null each leave the result null after logging.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.input.SetLocalCredentialsResponse;
import ru.welvilio.cameraclient.proto.Cloudcamera;
import ru.welvilio.utils.messager.IBusMessage;

public class SetLocalCredentialsResponseParser implements IProtobufParser {

    private static final String TAG = SetLocalCredentialsResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request) {
        IBusMessage result = null;
        try {
            // parseFrom throws InvalidProtocolBufferException on bytes that are not a valid
            // encoding, and the catch below turns that into a null result.
            Cloudcamera.SetLocalCredentials.Response parsedInfoResponce = Cloudcamera.SetLocalCredentials.Response.parseFrom(payload);

            // Failure statuses pass through as ordinary results, so a rejected login and password
            // still yield a message whose code the caller must check.
            if (parsedInfoResponce.hasRet()) {
                ECameraErrorCode errorCode = ECameraErrorCode.fromInt(parsedInfoResponce.getRet().getNumber());
                if(errorCode != null) {
                    result = new SetLocalCredentialsResponse(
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
