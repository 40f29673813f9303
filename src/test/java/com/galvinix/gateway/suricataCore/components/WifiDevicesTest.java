package com.galvinix.gateway.suricataCore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBind;
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBindDone;
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfo;
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfoDone;
import com.galvinix.gateway.suricataCore.services.CamDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;

import stubs.devices.SmartPlug;
import stubs.devices.WifiNetworks;

/**
 * The rules of the Wi-Fi devices' protocols through the app's bus, against the plug and camera
 * stand-ins, with the phone on its home network: the plug's Telnet answers, the IThink requests'
 * AES framing. Their jobs are tested from their screens (ip_camera tests).
 */
@Config(shadows = WifiNetworks.Connectivity.class)
public class WifiDevicesTest extends AppTestBase {

    @Before
    public void phoneAtHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiNetworks.around(app, "HomeNet");
    }

    @Test
    public void plugAnswersAreReadAsKeyValueLinesUpToOk() {
        post(new EventRequestIotInfo());
        Map<String, String> info = await(EventRequestIotInfoDone.class).getRes();
        assertEquals(plug.mac, info.get("mac"));
        assertEquals(plug.firmware, info.get("fw_name"));
        assertTrue(info.containsKey("OK"));
        // a line of more words (the name "Smart Plug") is left out
        assertFalse(info.containsKey("name"));

        // over a weak link the answer comes in many reads
        events.clear();
        plug.sendsSlowly();
        post(new EventRequestIotInfo());
        info = await(EventRequestIotInfoDone.class).getRes();
        assertEquals(plug.mac, info.get("mac"));
        assertTrue(info.containsKey("OK"));

        // a plug that hangs up before its OK: what came is read
        events.clear();
        plug.hangsUp();
        post(new EventRequestIotInfo());
        info = await(EventRequestIotInfoDone.class).getRes();
        assertEquals(plug.mac, info.get("mac"));
        assertFalse(info.containsKey("OK"));
    }

    @Test
    public void unreachablePlugStillAnswersTheRequest() throws IOException {
        String setting = System.getProperty(SmartPlug.SETTING);
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(SmartPlug.SETTING, "127.0.0.1:" + closedPort);
        try {
            post(new EventRequestIotInfo());
            assertFalse(await(EventRequestIotInfoDone.class, done -> true, 15).getRes().containsKey("OK"));
        } finally {
            System.setProperty(SmartPlug.SETTING, setting);
        }
    }

    @Test
    public void cameraKeyedOtherwiseLeavesTheRequestToTimeOut() {
        camera.keyedWith("ANOTHER_KEY_16B!");
        post(new EventRequestIThinkDeviceBind(new CamDevice("127.0.0.1", "{}"), "key-9", "secret-9", "ws://cloud/ws", "http://cloud", "HomeNet", "home-pass"));
        assertFalse(await(EventRequestIThinkDeviceBindDone.class, done -> true, 15).getSuccess());
        assertNull(camera.wifiSsid());
    }
}
