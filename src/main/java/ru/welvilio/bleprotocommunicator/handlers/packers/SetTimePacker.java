/*
 * Packs a SetTime object's timestamp into a Time.SetTime protobuf message and returns null when
 * given anything else.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.bleprotocommunicator.messages.output.SetTime;
import ru.welvilio.cameraclient.proto.camera.general.Time;

public class SetTimePacker implements IProtobufPacker {
    @Override
    public ByteString packPayload(Object objToPack) {
        ByteString result = null;
        if(objToPack instanceof SetTime) {
            SetTime setTime = (SetTime) objToPack;
            // The value is passed through as Unix seconds without conversion, so 60 is sent as 60,
            // one minute after the epoch.
            result = Time.SetTime.newBuilder().setTimestamp(setTime.unixTimeStampSeconds).build().toByteString();
        }
        return result;
    }

    @Override
    public String getTypeUrl() {
        return "Camera.General.Time.SetTime";
    }
}
