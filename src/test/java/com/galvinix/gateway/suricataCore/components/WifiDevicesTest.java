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
import android.net.wifi.ScanResult;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventConnectToPreviousWifiNetwork;
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetwork;
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetworkDone;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventRequestData;
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBind;
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBindDone;
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceWifiList;
import com.galvinix.gateway.suricataCore.events.EventRequestIotDeviceBind;
import com.galvinix.gateway.suricataCore.events.EventRequestIotDeviceBindDone;
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfo;
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfoDone;
import com.galvinix.gateway.suricataCore.services.CamDevice;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.devices.WifiNetworks;

/**
 * The Wi-Fi devices' jobs through the app's bus, against the camera and plug stand-ins, with the
 * phone on its home network and their access points in range.
 */
@Config(shadows = WifiNetworks.Connectivity.class)
public class WifiDevicesTest extends AppTestBase {

    @Before
    public void phoneAtHome() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiNetworks.around(app, "HomeNet", camera.ssid, plug.ssid);
    }

    @Test
    public void setsUpTheSmartPlug() throws InterruptedException {
        joinAccessPointFoundBy("CROW-", plug.ssid);

        post(new EventRequestIotInfo());
        Map<String, String> info = await(EventRequestIotInfoDone.class).getRes();
        // "key value" lines and a bare "OK"; a line of more words (the name) is left out
        assertEquals(plug.mac, info.get("mac"));
        assertEquals("plug", info.get("fw_name"));
        assertTrue(info.containsKey("OK"));
        assertFalse(info.containsKey("name"));

        post(new EventRequestIotDeviceBind("Desk lamp", "HomeNet", "home-pass", "12345678"));
        assertTrue(await(EventRequestIotDeviceBindDone.class).getRes().containsKey("OK"));

        events.clear();
        post(new EventConnectToPreviousWifiNetwork());
        assertNull(await(EventConnectToWifiNetworkDone.class).getError());
        assertEquals("\"HomeNet\"", WifiNetworks.joined());
        // the plug's console works through the lines the app sent on its own thread
        List<String> expected = List.of("Desk lamp", "HomeNet", "home-pass", "12345678");
        List<String> saved = null;
        for (long end = System.currentTimeMillis() + 5_000; !expected.equals(saved) && System.currentTimeMillis() < end; Thread.sleep(10)) {
            saved = List.of(plug.saved("name"), plug.saved("wifi.ssid"), plug.saved("wifi.password"), plug.saved("settings.uid"));
        }
        assertEquals(expected, saved);
    }

    @Test
    public void plugAnswerCutOffBeforeOkStillComes() {
        plug.hangsUp();
        post(new EventRequestIotInfo());
        Map<String, String> info = await(EventRequestIotInfoDone.class).getRes();
        assertEquals(plug.mac, info.get("mac"));
        assertFalse(info.containsKey("OK"));
    }

    @Test
    public void setsUpTheWifiCamera() {
        joinAccessPointFoundBy("MAGPIE_", camera.ssid);

        post(new EventRequestData(DataType.IThinkDeviceInfo, null, null, true));
        // discovery gathers answers for its whole window, 30 s
        List<?> found = (List<?>) await(EventReceivedData.class, event -> event.getType() == DataType.IThinkDeviceInfo, 40).getData();
        CamDevice device = (CamDevice) found.get(0);
        assertTrue(device.getInfo(), device.getInfo().contains(camera.deviceId));

        post(new EventRequestIThinkDeviceWifiList(device));
        assertEquals(camera.networksInSight,
                await(EventReceivedData.class, event -> event.getType() == DataType.IThinkDeviceVisibleWifiList).getData());

        post(new EventRequestIThinkDeviceBind(device, "key-9", "secret-9", "ws://cloud/ws", "http://cloud", "HomeNet", "home-pass"));
        assertTrue(await(EventRequestIThinkDeviceBindDone.class).getSuccess());
        assertEquals("HomeNet", camera.wifiSsid());
        assertEquals("home-pass", camera.wifiPassword());
        assertEquals("secret-9", camera.cloudKeys().getAsJsonObject("api").get("secret").getAsString());
    }

    @Test
    public void cameraKeyedOtherwiseLeavesTheRequestToTimeOut() {
        camera.keyedWith("ANOTHER_KEY_16B!");
        post(new EventRequestIThinkDeviceBind(new CamDevice("127.0.0.1", "{}"), "key-9", "secret-9", "ws://cloud/ws", "http://cloud", "HomeNet", "home-pass"));
        assertFalse(await(EventRequestIThinkDeviceBindDone.class, done -> true, 15).getSuccess());
        assertNull(camera.wifiSsid());
    }

    /** Scans for access points by that prefix, finds only that one, and joins it. */
    private void joinAccessPointFoundBy(String prefix, String ssid) {
        post(new EventRequestData(DataType.WifiNetworks, null, new ComponentWifi.WifiScanRequestData(prefix, 10_000), true));
        List<String> found = new ArrayList<>();
        for (Object result : (List<?>) await(EventReceivedData.class, event -> event.getType() == DataType.WifiNetworks).getData()) {
            found.add(((ScanResult) result).SSID);
        }
        assertEquals(List.of(ssid), found);

        post(new EventConnectToWifiNetwork(ssid));
        assertNull(await(EventConnectToWifiNetworkDone.class).getError());
        assertEquals("\"" + ssid + "\"", WifiNetworks.joined());
        events.clear();
    }
}
