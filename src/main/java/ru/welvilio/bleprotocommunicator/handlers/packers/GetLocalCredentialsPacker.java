/*
 * Produces the bytes of an empty CloudCamera GetLocalCredentials message regardless of the
 * argument, which may be null, and pairs them with the message's protobuf type name.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.cameraclient.proto.Cloudcamera;

public class GetLocalCredentialsPacker implements IProtobufPacker {
    @Override
    public ByteString packPayload(Object objToPack) {
        return Cloudcamera.GetLocalCredentials.newBuilder().build().toByteString();
    }

    @Override
    public String getTypeUrl() {
        return "CloudCamera.GetLocalCredentials";
    }
}
