/*
 * Converts the camera's reply to SetTime into a SetTimeResponse with the decoded status and the
 * request it answers, or returns null when the bytes cannot be parsed, the status is missing, or
 * fromInt returns null for the status number.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.input.SetTimeResponse;
import ru.welvilio.cameraclient.proto.camera.general.Time;
import ru.welvilio.utils.messager.IBusMessage;

public class SetTimeResponseParser implements IProtobufParser {

    private static final String TAG = SetTimeResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request) {
        IBusMessage result = null;
        try {
            Time.SetTime.Response parsedInfoResponse = Time.SetTime.Response.parseFrom(payload);

            // An empty payload decodes to a message with no status set and lands in the "No return
            // code" branch.
            if (parsedInfoResponse.hasRet()) {
                // The status crosses from one enum to the other by its numeric value, so the
                // result depends on which numbers fromInt recognises.
                ECameraErrorCode errorCode = ECameraErrorCode.fromInt(parsedInfoResponse.getRet().getNumber());
                if(errorCode != null) {
                    result = new SetTimeResponse(
                            errorCode, request
                    );
                }
                else{
                    Log.e(TAG, "Unknown return code: " + parsedInfoResponse.getRet().name()+ "(" + parsedInfoResponse.getRet().getNumber() + ")");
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
