/*
 * Turns event-bus requests into Wi-Fi work: scanning for networks whose SSID starts with a
 * requested prefix, reporting the current SSID, and joining an open network by name. Each handler
 * runs on the main thread and first calls ensureWifiEnabled, which also re-fetches the wifiManager
 * that onStart set. During a scan, wifiReceiver collects results into a shared map, and a delayed
 * runnable later unregisters it, posts the final list, and clears both the map and isScanning.
 * Before connecting, the SSID already in use is saved in previousSSID so a later request can
 * return to it. Connecting uses WifiConfiguration below Android 10 and a NetworkRequest with a
 * specifier from Android 10 on.
 */
package com.galvinix.gateway.suricataCore.components

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Context.CONNECTIVITY_SERVICE
import android.content.Context.WIFI_SERVICE
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.widget.Toast

import androidx.core.app.ActivityCompat

import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventConnectToPreviousWifiNetwork
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetwork
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetworkDone
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestCurrentConnectedWifiNetworkSsid
import com.galvinix.gateway.suricataCore.events.EventRequestCurrentConnectedWifiNetworkSsidDone
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.util.isGpsOn
import com.galvinix.gateway.suricataCore.util.withLocationService

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ComponentWifi : Component() {

    /**
     * Results of the running scan, keyed by SSID, so a network reported in several broadcasts
     * keeps only its latest ScanResult; the receiver fills it and the timeout runnable clears it.
     */
    private val map = HashMap<String, ScanResult>()

    private var isScanning = false
    /**
     * Set by each scan request before the receiver is registered, and read by the receiver for
     * every result.
     */
    private var networkPrefixFilter: String = ""
    /**
     * SSID in use when the last connect request arrived, in WifiInfo's quoted form; null when none
     * was reported.
     */
    private var previousSSID: String? = null
    /**
     * Callback of the latest Android 10+ network request; the next connect request unregisters it
     * first, so only one such request stays live.
     */
    private var activeNetworkCallback: ConnectivityManager.NetworkCallback? = null
    /**
     * Posts the whole map after each matching result, so listeners get growing partial lists
     * before the final list posted by the timeout runnable.
     */
    private val wifiReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            wifiManager
                .scanResults
                .forEach { network ->
                    if (network.SSID.startsWith(networkPrefixFilter)) {
                        map[network.SSID] = network
                        post(
                            EventReceivedData(
                                DataType.WifiNetworks,
                                ArrayList<ScanResult>(map.values)
                            )
                        )
                    }
                }

        }
    }

    /**
     * Set in onStart and reassigned by every ensureWifiEnabled call.
     */
    private lateinit var wifiManager: WifiManager

    override fun onStart() {
        super.onStart()

        // If App.get() returns null the whole chain is null, and the non-null cast then throws.
        wifiManager = App
            .get()
            ?.applicationContext
            ?.getSystemService(WIFI_SERVICE) as WifiManager

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestData) {
        // Only one scan runs at a time, and a request that arrives while a scan is running gets no
        // reply. The flag is cleared when the timeout runnable runs or location is refused or off.
        if (event.type == DataType.WifiNetworks && !isScanning) {
            isScanning = true
            ensureWifiEnabled()
            val wifiScanRequest = event.requestData as WifiScanRequestData
            networkPrefixFilter = wifiScanRequest.prefix
            // The first lambda runs the scan; the second reports an empty list so the requester
            // still gets a reply.
            withLocationService(
                {
                    App.get()
                        ?.registerReceiver(
                            wifiReceiver,
                            IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
                        )
                    wifiManager.startScan()
                    // Timeout is in milliseconds: with 5000, the receiver is unregistered and the
                    // final list posted five seconds after startScan, empty if no broadcast
                    // matched.
                    Handler(Looper.getMainLooper()).postDelayed(
                        Runnable {
                            App.get()
                                ?.unregisterReceiver(wifiReceiver)
                            post(
                                EventReceivedData(
                                    DataType.WifiNetworks,
                                    ArrayList(map.values)
                                )
                            )
                            // Safe to clear after posting, because the ArrayList constructor
                            // copied the values.
                            map.clear()
                            isScanning = false
                        }, wifiScanRequest.timeout
                    )
                },
                {
                    isScanning = false
                    post(
                        EventReceivedData(
                            DataType.WifiNetworks,
                            ArrayList<ScanResult>()
                        )
                    )
                }
            )
            // With location off, the dialog's OK opens the settings and runs neither lambda.
            if (!isGpsOn()) isScanning = false
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventConnectToPreviousWifiNetwork) {
        ensureWifiEnabled()
        previousSSID?.also {
            // previousSSID is WifiInfo's form, in quotes; the request takes the bare SSID
            post(EventConnectToWifiNetwork(it.removeSurrounding("\"")))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestCurrentConnectedWifiNetworkSsid) {
        ensureWifiEnabled()
        post(EventRequestCurrentConnectedWifiNetworkSsidDone(getCurrentSsid()))
    }

    /**
     * Returns WifiInfo's SSID only when it is non-empty, otherwise null, so callers never see an
     * empty string.
     */
    fun getCurrentSsid(): String? {
        return if(wifiManager.connectionInfo != null && !TextUtils.isEmpty(wifiManager.connectionInfo.ssid)) {
            wifiManager.connectionInfo.ssid
        } else {
            null
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventConnectToWifiNetwork) {
        ensureWifiEnabled()
        // Saves the SSID in use before switching, for EventConnectToPreviousWifiNetwork; a null
        // current SSID also overwrites it, and the later "previous" request then posts nothing.
        getCurrentSsid().also { currentSsid ->
            if(currentSsid != previousSSID) {
                previousSSID = currentSsid
            }

        }

        // Android versions before 10
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Builds an open network entry: quoted SSID, and key management NONE, meaning no
            // passphrase.
            val wifiConfig = WifiConfiguration()
            wifiConfig.SSID = String.format("\"%s\"", event.SSID)
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE)
            wifiManager.addNetwork(wifiConfig)


            ActivityCompat.checkSelfPermission(
                App.get()!!.applicationContext,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            // Finds the saved entry whose SSID matches the quoted name, e.g. "Cam01" becomes
            // "\"Cam01\"", then enables it with the other networks disabled and reconnects.
            val list = wifiManager.configuredNetworks
            for (i in list) {
                if (i.SSID != null && i.SSID == "\"" + event.SSID + "\"") {
                    wifiManager.disconnect()
                    wifiManager.enableNetwork(i.networkId, true)
                    wifiManager.reconnect()
                    break
                }
            }

            // Success is judged once, ten seconds later, by comparing the connected SSID with the
            // quoted requested name; any other SSID or a slower join yields a failure event.
            Handler().postDelayed(
                Runnable {
                    if("\"${event.SSID}\"" == wifiManager.connectionInfo.ssid) {
                        post(EventConnectToWifiNetworkDone(event))
                    } else {
                        post(
                            EventConnectToWifiNetworkDone(
                                event,
                                Exception("Failed to connect")
                            )
                        )
                    }
                },
                10000
            )

        } else {
            // Asks the system for a Wi-Fi network with exactly this SSID and no passphrase.
            val networkSpecifier = WifiNetworkSpecifier.Builder()
                .setSsid(event.SSID)
                .build()
            val request: NetworkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .setNetworkSpecifier(networkSpecifier)
                .build()

            val connectivityManager =
                App.get()?.applicationContext?.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager?

            activeNetworkCallback?.let { connectivityManager?.unregisterNetworkCallback(it) }
            activeNetworkCallback = null

            val networkCallback: ConnectivityManager.NetworkCallback =
                object : ConnectivityManager.NetworkCallback() {

                    override fun onUnavailable() {
                        super.onUnavailable()
                        post(
                            EventConnectToWifiNetworkDone(
                                event,
                                Exception("Failed to connect")
                            )
                        )
                    }

                    override fun onLosing(network: Network, maxMsToLive: Int) {
                        super.onLosing(network, maxMsToLive)
                    }

                    // Binds the whole process to the new network so its sockets use it, then
                    // reports success.
                    override fun onAvailable(network: Network) {
                        super.onAvailable(network)
                        connectivityManager?.bindProcessToNetwork(network)
                        post(EventConnectToWifiNetworkDone(event))
                    }

                    // Unbinds only if this network is the one bound, leaving a newer binding
                    // alone; a network lost after onAvailable makes one request report success and
                    // later failure.
                    override fun onLost(network: Network) {
                        super.onLost(network)
                        if (connectivityManager?.boundNetworkForProcess == network) {
                            connectivityManager?.bindProcessToNetwork(null)
                        }
                        post(
                            EventConnectToWifiNetworkDone(
                                event,
                                Exception("Failed to connect")
                            )
                        )
                    }
                }

            connectivityManager?.requestNetwork(request, networkCallback);
            activeNetworkCallback = networkCallback
        }
    }

    /**
     * Re-fetches WifiManager and asks to enable Wi-Fi when it is off; from Android 10 on, apps
     * cannot enable Wi-Fi this way, so only the toast appears there.
     */
    @SuppressWarnings("deprecation")
    private fun ensureWifiEnabled() {
        wifiManager = App.get()?.applicationContext?.getSystemService(WIFI_SERVICE) as WifiManager
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText(
                App.get() as Context,
                "WiFi is disabled. We need to enable it",
                Toast.LENGTH_LONG
            )
                .show()
            wifiManager.setWifiEnabled(true)
        }
    }

    companion object {
        const val TAG = "ComponentWifi"
    }

    /**
     * Payload of a scan request: the SSID prefix to keep, and how many milliseconds to collect
     * results before the final list is posted.
     */
    data class WifiScanRequestData(
        var prefix: String,
        var timeout: Long,
    )
}
