/*
 * Builds a Ping message with no fields set and returns its serialized bytes; objToPack is never
 * read, so any value, including null, gives the same output.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.cameraclient.proto.camera.Core;

public class PingPacker implements IProtobufPacker {
    @Override
    public ByteString packPayload(Object objToPack) {
        Core.Ping pingMessage = Core.Ping.newBuilder().build();
        return pingMessage.toByteString();
    }

    @Override
    public String getTypeUrl() {
        return "Camera.Ping";
    }
}
