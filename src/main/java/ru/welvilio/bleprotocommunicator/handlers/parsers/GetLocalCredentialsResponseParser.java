/*
 * Parses a GetLocalCredentials reply into a GetLocalCredentialsResponse carrying the status, the
 * original request and the login, or returns null when parsing fails or a required field is
 * absent.
 */
package ru.welvilio.bleprotocommunicator.handlers.parsers;

import android.util.Log;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import ru.welvilio.bleprotocommunicator.ICommunicatorOutputMessage;
import ru.welvilio.bleprotocommunicator.handlers.IProtobufParser;
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode;
import ru.welvilio.bleprotocommunicator.messages.input.GetLocalCredentialsResponse;
import ru.welvilio.cameraclient.proto.Cloudcamera;
import ru.welvilio.utils.messager.IBusMessage;

public class GetLocalCredentialsResponseParser implements IProtobufParser {

    private static final String TAG = GetLocalCredentialsResponseParser.class.getSimpleName();

    @Override
    public IBusMessage parse(ByteString payload, ICommunicatorOutputMessage request) {
        try {
            Cloudcamera.GetLocalCredentials.Response responce = Cloudcamera.GetLocalCredentials.Response.parseFrom(payload);
            GetLocalCredentialsResponse response = null;

            // Both the status and the login must be present, so a reply with a non-success status
            // but no login is treated as invalid and gives null.
            if (responce.hasRet() && responce.hasLogin()) {
                response = new GetLocalCredentialsResponse(
                        ECameraErrorCode.fromInt(responce.getRet().getNumber()), request, responce.getLogin()
                );
            } else {
                Log.e(TAG, "Isn't valid input object: ");
                Log.e(TAG, "hasLogin = " + responce.hasLogin());
                // getRet on an unset field returns the enum's default value, so this line logs
                // that default rather than failing.
                Log.e(TAG, "hasRet = " + responce.hasRet() + ", ret = " + responce.getRet());
            }
            return response;
        } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, e.getMessage(), e);
            return null;
        }
    }
}
