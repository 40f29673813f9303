/*
 * Turns a SetLocalCredentials object into serialized protobuf bytes holding its login and
 * password, and returns null for null input or input of any other type.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.bleprotocommunicator.messages.output.SetLocalCredentials;
import ru.welvilio.cameraclient.proto.Cloudcamera;

public class SetLocalCredentialsPacker implements IProtobufPacker {

    @Override
    public ByteString packPayload(Object objToPack) {
        ByteString result = null;
        if(objToPack instanceof SetLocalCredentials){
            SetLocalCredentials setLocalCredentials = (SetLocalCredentials)objToPack;

            Cloudcamera.SetLocalCredentials.Builder builder = Cloudcamera.SetLocalCredentials.newBuilder();
            // Neither field is checked for null, and protobuf string setters throw on null, so
            // both login and password must be present.
            builder.setLogin(setLocalCredentials.login);
            builder.setPassword(setLocalCredentials.password);

            result = builder.build().toByteString();
        }

        return result;
    }

    @Override
    public String getTypeUrl() {
        return "CloudCamera.SetLocalCredentials";
    }
}
