/*
 * Decodes a Ping.Response into a PingResponse holding the camera's status code, returning null for
 * malformed bytes, a missing status, or a status for which ECameraErrorCode.fromInt returns null.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.PingResponse;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.cameraclient.proto.camera.Core;
import ru.welvilio.utils.messager.IBusMessage;

public class PingResponseParser implements IProtobufParser {

    private static final String TAG = PingResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request) {
        // Both locals start as null so that every failure path, including the caught exception,
        // falls through to the single return.
        Core.Ping.Response parsedInfoResponse = null;
        PingResponse response = null;
        try {
            parsedInfoResponse = Core.Ping.Response.parseFrom(payload);
            if (parsedInfoResponse.hasRet()) {
                ECameraErrorCode errorCode = ECameraErrorCode.fromInt(parsedInfoResponse.getRet().getNumber());
                // A null from fromInt leaves the number without an ECameraErrorCode counterpart,
                // so nothing is built and the caller receives null.
                if(errorCode != null) {
                    // The request argument is not stored in this message.
                    response = new PingResponse(errorCode);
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
        return response;
    }
}
