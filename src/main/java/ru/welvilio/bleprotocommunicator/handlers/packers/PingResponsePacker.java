/*
 * Serializes a Ping.Response for a PingResponse argument, and logs an error and returns null for
 * anything else.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import android.util.Log;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.bleprotocommunicator.messages.PingResponse;
import ru.welvilio.cameraclient.proto.camera.Core;

public class PingResponsePacker implements IProtobufPacker {

    private static final String TAG = PingResponsePacker.class.getSimpleName();

    @Override
    public ByteString packPayload(Object objToPack) {
        ByteString result = null;
        // The code field is checked only for null and its value is not copied, so every accepted
        // input yields a response whose ret is STATUS_SUCCESS.
        if(objToPack instanceof PingResponse && ((PingResponse) objToPack).code != null) {
            result = Core.Ping.Response.newBuilder()
                    .setRet(ru.welvilio.cameraclient.proto.camera.Error.ErrorCode.STATUS_SUCCESS).build().toByteString();
        }
        else {
            // Null input also reaches this branch because instanceof is false for null, and the
            // caller gets null back.
            Log.e(TAG, "Invalid input object");
        }
        return result;
    }

    @Override
    public String getTypeUrl() {
        return "Camera.Ping.Response";
    }
}
