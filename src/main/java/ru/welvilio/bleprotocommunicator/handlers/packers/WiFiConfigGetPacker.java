/*
 * Serializes an empty GetWifiState request whatever the argument is, so packing never returns
 * null, and reports the CloudCamera.GetWifiState type name alongside it.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.cameraclient.proto.Cloudcamera;

public class WiFiConfigGetPacker implements IProtobufPacker {
    @Override
    public ByteString packPayload(Object objToPack) {
        ByteString result = Cloudcamera.GetWifiState.newBuilder().build().toByteString();
        return result;
    }

    @Override
    public String getTypeUrl() {
        return "CloudCamera.GetWifiState";
    }
}
