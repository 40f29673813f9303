/*
 * Builds a Wifi.Setup message from the WiFiConfig held by a WiFiConfigSet, setting only the fields
 * that carry a usable value, and returns its bytes, or null for any other input.
 */
package ru.welvilio.bleprotocommunicator.handlers.packers;

import android.util.Log;

import com.google.protobuf.ByteString;

import ru.welvilio.bleprotocommunicator.handlers.IProtobufPacker;
import ru.welvilio.bleprotocommunicator.messages.aux.EWiFiSecurityType;
import ru.welvilio.bleprotocommunicator.messages.aux.WiFiConfig;
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigSet;
import ru.welvilio.cameraclient.proto.camera.connectivity.Wifi;

public class WiFiConfigSetPacker implements IProtobufPacker {
    private static final String TAG = WiFiConfigSetPacker.class.getSimpleName();

    @Override
    public ByteString packPayload(Object objToPack) {
        ByteString result = null;

        if(objToPack instanceof WiFiConfigSet){
            // The inner wiFiConfig is read without a check, so it must be non-null.
            WiFiConfig wiFiConfig = ((WiFiConfigSet) objToPack).wiFiConfig;
            Wifi.Setup.Builder setupBuilder = Wifi.Setup.newBuilder();

            if(wiFiConfig.pass != null){
                setupBuilder.setPass(wiFiConfig.pass);
            }
            // A blank SSID such as "  " is left unset rather than sent, while a password is sent
            // even when it is empty.
            if(wiFiConfig.ssid != null && wiFiConfig.ssid.trim().length() > 0){
                setupBuilder.setSsid(wiFiConfig.ssid);
            }
            if(wiFiConfig.wiFiSecurityType != EWiFiSecurityType.UNKNOWN) {
                // The security value must be a number defined in Wifi.Setup.Security; UNKNOWN is
                // skipped, so the field stays unset.
                setupBuilder.setSec(Wifi.Setup.Security.valueOf(wiFiConfig.wiFiSecurityType.value));
            }
            result = setupBuilder.build().toByteString();
        }
        else{
            Log.e(TAG, "Packer expects WiFiConfigSet instance, but receives " + objToPack.getClass().getSimpleName());
        }

        return result;
    }

    @Override
    public String getTypeUrl() {
        return "Camera.Connectivity.Wifi.Setup";
    }
}
