/*
 * Turns the camera's reply to SetCloudCredentials into a SetCloudCredentialsResponse that pairs
 * the decoded status with the request that caused it. The result stays null, with an error logged,
 * when the bytes are malformed, the status field is absent, or fromInt returns null for the status
 * number.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.input.SetCloudCredentialsResponse;
import ru.welvilio.cameraclient.proto.Cloudcamera;
import ru.welvilio.utils.messager.IBusMessage;

public class SetCloudCredentialsResponseParser implements IProtobufParser {
    private static final String TAG = SetCloudCredentialsResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request) {
        IBusMessage result = null;

        try {
            Cloudcamera.SetCloudCredentials.Response parsedInfoResponce = Cloudcamera.SetCloudCredentials.Response.parseFrom(payload);

            // A non-success status still produces a message; only a missing or unmapped status is
            // rejected, so callers must inspect the error code.
            if (parsedInfoResponce.hasRet()) {
                ECameraErrorCode errorCode = ECameraErrorCode.fromInt(parsedInfoResponce.getRet().getNumber());
                if(errorCode != null){
                    result = new SetCloudCredentialsResponse(
                            errorCode, request
                    );
                }
                else{
                    // The log shows the protobuf enum name next to its number, which makes the
                    // unmapped value visible.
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
