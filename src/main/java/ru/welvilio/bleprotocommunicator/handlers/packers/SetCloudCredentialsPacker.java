/*
 * Converts a SetCloudCredentials object into the bytes of the protobuf message of the same name,
 * copying the key, the secret and both URL lists; any other input, including null, returns null.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.bleprotocommunicator.messages.output.SetCloudCredentials;
import ru.welvilio.cameraclient.proto.Cloudcamera;

public class SetCloudCredentialsPacker implements IProtobufPacker {
    @Override
    public ByteString packPayload(Object objToPack) {
        ByteString result = null;
        if(objToPack instanceof SetCloudCredentials){
            SetCloudCredentials setCloudCredentials = (SetCloudCredentials) objToPack;

            Cloudcamera.SetCloudCredentials.Builder builder = Cloudcamera.SetCloudCredentials.newBuilder();
            // Protobuf setters reject null, so cameraKey and cameraSecret must be set before
            // packing.
            builder.setCameraKey(setCloudCredentials.cameraKey).setCameraSecret(setCloudCredentials.cameraSecret);

            // A null list adds no entries and gives the same bytes as an empty list; entries keep
            // their order, so [a, b] becomes repeated restUrl a, then b.
            if(setCloudCredentials.restUrl != null){
                for(String url: setCloudCredentials.restUrl){
                    builder.addRestUrl(url);
                }
            }
            if(setCloudCredentials.wsUrl != null){
                for(String url: setCloudCredentials.wsUrl){
                    builder.addWsUrl(url);
                }
            }
            result = builder.build().toByteString();
        }
        return result;
    }

    @Override
    public String getTypeUrl() {
        return "CloudCamera.SetCloudCredentials";
    }
}
