/*
 * A stand-in for the Wi-Fi networks around the phone, on Robolectric's Wi-Fi shadows: the home
 * network the phone is on (WPA2, asking for a password) and the open access points of the devices
 * being set up. A scan finds them all (WifiManager's scan results). The phone's connectivity
 * service is played by a ConnectivityManager shadow: a request for a Wi-Fi network (a given SSID,
 * or any) is met when that network is in range: the phone joins it (WifiManager's connection info)
 * and the request's callback hears onAvailable on the connectivity thread; else it hears
 * onUnavailable. With the WifiManager shadow too, the older way joins as well: after addNetwork and
 * enableNetwork, reconnect joins that network when it is in range and announces it as a phone
 * does, a CONNECTIVITY_ACTION broadcast with the Wi-Fi connected.
 * Tests: @Config(shadows = WifiNetworks.Connectivity.class) (and WifiNetworks.Wifi.class), then
 * around(context, home, others...).
 */
package stubs.devices;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.NetworkSpecifier;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

public final class WifiNetworks
{
    private static final List<String> inRange = new CopyOnWriteArrayList<>();
    private static final ExecutorService connectivityThread = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "connectivity");
        thread.setDaemon(true);
        return thread;
    });

    private WifiNetworks()
    {
    }

    /** Puts these networks in range of the phone, Wi-Fi on and joined to the first. */
    public static void around(Context context, String joined, String... others)
    {
        inRange.clear();
        inRange.add(joined);
        inRange.addAll(List.of(others));
        List<ScanResult> results = new ArrayList<>();
        for (String ssid : inRange)
        {
            results.add(ShadowScanResult.newInstance(ssid, String.format("02:00:00:00:01:%02x", results.size()),
                    results.isEmpty() ? "[WPA2-PSK-CCMP][ESS]" : "[ESS]", -50, 2412));
        }
        WifiManager wifi = wifi();
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(results);
        join(joined);
    }

    /** The network the phone is on, its SSID as WifiInfo gives it: in quotes. */
    public static String joined()
    {
        return wifi().getConnectionInfo().getSSID();
    }

    private static WifiManager wifi()
    {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private static void join(String ssid)
    {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    @Implements(ConnectivityManager.class)
    public static class Connectivity extends ShadowConnectivityManager
    {
        @Implementation
        @Override
        protected void requestNetwork(NetworkRequest request, ConnectivityManager.NetworkCallback callback)
        {
            synchronized (Connectivity.class)
            {
                super.requestNetwork(request, callback);
            }
            if (!request.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return;
            NetworkSpecifier specifier = request.getNetworkSpecifier();
            String wanted = specifier instanceof WifiNetworkSpecifier
                    ? ((WifiNetworkSpecifier) specifier).ssidPatternMatcher.getPath()
                    : joined().replace("\"", "");
            connectivityThread.execute(() -> {
                if (inRange.contains(wanted))
                {
                    join(wanted);
                    callback.onAvailable(ShadowNetwork.newInstance(100 + inRange.indexOf(wanted)));
                }
                else
                {
                    callback.onUnavailable();
                }
            });
        }

        @Implementation
        @Override
        protected void unregisterNetworkCallback(ConnectivityManager.NetworkCallback callback)
        {
            synchronized (Connectivity.class)
            {
                super.unregisterNetworkCallback(callback);
            }
        }
    }

    @Implements(WifiManager.class)
    public static class Wifi extends ShadowWifiManager
    {
        @Implementation
        @Override
        protected boolean reconnect()
        {
            Pair<Integer, Boolean> last = getLastEnabledNetwork();
            WifiConfiguration network = last == null ? null : getWifiConfiguration(last.first);
            if (network == null || !inRange.contains(network.SSID.replace("\"", ""))) return false;
            super.reconnect();
            Intent joined = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
            ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
            joined.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connectivity.getActiveNetworkInfo());
            RuntimeEnvironment.getApplication().sendBroadcast(joined);
            return true;
        }
    }
}
