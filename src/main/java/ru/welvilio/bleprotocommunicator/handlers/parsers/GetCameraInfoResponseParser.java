/*
 * Decodes a camera's reply to GetCameraInfo into a GetCameraInfoResponse bus message tied to the
 * original request. A success status copies the firmware and hardware versions, the protocol
 * version numbers, the serial number and the Wi-Fi MAC. Any other status yields the same message
 * type with empty strings and zero versions, so callers can still read the error code. A reply
 * without a status, or bytes that fail to parse, give null.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.input.GetCameraInfoResponse;
import ru.welvilio.cameraclient.proto.camera.general.Platform;
import ru.welvilio.utils.messager.IBusMessage;

public class GetCameraInfoResponseParser implements IProtobufParser {

    private static final String TAG = GetCameraInfoResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request) {
        try {
            Platform.GetCameraInfo.Response parsedInfoResponce = Platform.GetCameraInfo.Response.parseFrom(payload);
            GetCameraInfoResponse response = null;
            // An empty payload parses to a message with no fields set, so it lands in the
            // no-status branch rather than throwing.
            if (parsedInfoResponce.hasRet()) {
                if (parsedInfoResponce.getRet() == ru.welvilio.cameraclient.proto.camera.Error.ErrorCode.STATUS_SUCCESS) {
                    response = new GetCameraInfoResponse(
                            ECameraErrorCode.fromInt(parsedInfoResponce.getRet().getNumber()),
                            parsedInfoResponce.getFwVersion(),
                            parsedInfoResponce.getHwVersion(),
                            parsedInfoResponce.getProtocolVersionMajor(),
                            parsedInfoResponce.getProtocolVersionMinor(),
                            parsedInfoResponce.getSerialNo(),
                            parsedInfoResponce.getMacWifi().toString(),
                            request
                    );
                }
                else{
                    Log.e(TAG, "Get camera info returns error: "  + " " + parsedInfoResponce.getRet().name());
                    // Only the error code and the request carry information in this message; the
                    // other arguments are fixed empty or zero values.
                    response = new GetCameraInfoResponse(
                            ECameraErrorCode.fromInt(parsedInfoResponce.getRet().getNumber()),
                            "",
                            "",
                            0,
                            0,
                            "",
                            "",
                            request
                    );
                }
            } else {
                Log.e(TAG, "Isn't valid input object: ");
                Log.e(TAG, "hasRet = " + parsedInfoResponce.hasRet());
            }
            return response;
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
