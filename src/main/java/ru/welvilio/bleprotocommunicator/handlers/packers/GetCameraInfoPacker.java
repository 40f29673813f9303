/*
 * Serializes an empty Platform.GetCameraInfo message whatever the argument is, and reports the
 * matching protobuf type name; the message has no fields, so objToPack is never read.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.cameraclient.proto.camera.general.Platform;

public class GetCameraInfoPacker implements IProtobufPacker {
    public GetCameraInfoPacker(){
    }

    @Override
    public ByteString packPayload(Object objToPack) {
        return Platform.GetCameraInfo.newBuilder().build().toByteString();
    }

    @Override
    public String getTypeUrl() {
        return "Camera.General.Platform.GetCameraInfo";
    }
}
