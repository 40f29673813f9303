/*
 * Checks the Wi-Fi component on Robolectric's WifiManager and ConnectivityManager shadows. A scan
 * request returns only the results whose SSID starts with the given prefix. A connect request ends
 * with EventConnectToWifiNetworkDone once the test calls onAvailable or onUnavailable on the
 * registered network callbacks, which the system would otherwise do.
 */
package com.galvinix.gateway.suricataCore.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetwork;
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetworkDone;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventRequestData;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;
import java.util.List;

/**
 * Wi-Fi scan and connect through ComponentWifi, on Robolectric's Wi-Fi and connectivity shadows.
 */
public class ComponentWifiTest extends AppTestBase {

    @Test
    public void scansForNetworksOfThePrefixAndConnects() {
        Context app = RuntimeEnvironment.getApplication();
        // Android gives Wi-Fi scan results only with location permission, so both permissions are
        // granted first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Two networks are seen: one with the MAGPIE_ prefix and one without.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("MAGPIE_CAM1", "00:11:22:33:44:55", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:66", "[WPA2]", -50, 2437)));

        post(new EventRequestData(DataType.WifiNetworks, null, new ComponentWifi.WifiScanRequestData("MAGPIE_", 500), true));
        EventReceivedData found = await(EventReceivedData.class, e -> e.getType() == DataType.WifiNetworks);
        List<ScanResult> networks = (List<ScanResult>) found.getData();
        // Only the prefixed network passes the filter.
        assertEquals(1, networks.size());
        assertEquals("MAGPIE_CAM1", networks.get(0).SSID);

        // The system grants the camera's network, or has none to give.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        post(new EventConnectToWifiNetwork("MAGPIE_CAM1"));
        // Every registered callback is told that a network with id 7 is available, as the system
        // would report once it grants the request.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(7));
        }
        // On success the done event names the requested SSID and carries no error.
        EventConnectToWifiNetworkDone connected = await(EventConnectToWifiNetworkDone.class);
        assertEquals("MAGPIE_CAM1", connected.getData().getSSID());
        assertNull(connected.getError());

        // Callbacks from the first request may still be registered and get onUnavailable too, so
        // the wait below matches the done event by its SSID.
        events.clear();
        post(new EventConnectToWifiNetwork("MAGPIE_GONE"));
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onUnavailable();
        }
        assertNotNull(await(EventConnectToWifiNetworkDone.class, e -> e.getData().getSSID().equals("MAGPIE_GONE")).getError());
    }
}
