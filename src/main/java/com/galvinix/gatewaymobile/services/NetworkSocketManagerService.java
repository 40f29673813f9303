/*
 * Runs as a started service that walks the phone through handing a network to a panel. It scans
 * Wi-Fi, joins an access point whose SSID contains "__miniGW" and reports the networks it found.
 * It then opens a TCP socket to the panel and sends it the chosen network's name and password.
 * Progress lives in the stage held by accessPointManage: 0 scanning, 1 joining the panel AP, 2
 * joined and listing networks, 3 network chosen, 4 socket open. After onStartCommand asks for a
 * scan, each later step is driven by broadcasts handled in one receiver, which reads and advances
 * that stage. The socket dialogue runs on its own thread in WifiSocketManager and shares
 * isSocketOpen and socketManager with the service through volatile fields.
 */
package com.galvinix.gatewaymobile.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.classes.AccessPointManage;
import com.galvinix.gatewaymobile.classes.WifiDirect;
import com.galvinix.gatewaymobile.global.GlobalMethods;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.List;

public class NetworkSocketManagerService extends Service {

    /**
     * Log tag shared by the service and its inner socket class.
     */
    private final String TAG = "NetworkSocket";
    /**
     * Built in createReceiver together with the filter, registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private WifiManager mWifiManager;
    /**
     * Scan result of the panel access point last matched in connectAPFromScanResult.
     */
    private ScanResult myScanResult;
    /**
     * Replaced on every onStartCommand, so it is null until the first start command; the receiver
     * branches guard against that.
     */
    private AccessPointManage accessPointManage;
    /**
     * Loop flag of the socket thread; volatile because the main thread clears it (closeService,
     * onDestroy, the error branch) while the worker reads it.
     */
    private volatile boolean isSocketOpen = true;
    /**
     * Refreshed on each connectivity broadcast; the create.socket.ap branch uses it to decide
     * whether to rejoin the panel AP before opening the socket.
     */
    private boolean isAPConnected = false;

    /**
     * Network chosen by the user, taken from the "wifiDirectPref" extra; its name and password are
     * what the socket thread sends to the panel.
     */
    private WifiDirect myWifiDirect;
    /**
     * Result of connectWiFi for the panel AP; -1 when the connection could not be started.
     */
    private int currentId;
    /**
     * Network id of the panel AP configuration, written by connectWiFi and reconnectToAP.
     */
    private int wifiNetworkId;
    /**
     * Latest socket worker, kept so onDestroy can close its socket from the main thread.
     */
    private volatile WifiSocketManager socketManager;

    /**
     * Android instantiates services through a public no-argument constructor, so this must stay.
     */
    public NetworkSocketManagerService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createReceiver();
        GlobalMethods.registerAppReceiver(this, receiver, filter);
        mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Resets the flow to stage 0 and asks for a scan by broadcast; the scan itself starts only
     * when the ".req.location.permission.start.scan.confirm" broadcast arrives, and its results
     * come back as SCAN_RESULTS_AVAILABLE_ACTION.
     */
    public void searchPanelAccessPoint() {
        accessPointManage.setStage(0);
        sendBroadcast(new Intent(GatewayMobile.currentPackage + ".req.location.permission.start.scan"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        accessPointManage = new AccessPointManage();
        searchPanelAccessPoint();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        isSocketOpen = false;
        WifiSocketManager manager = socketManager;
        Socket socket = manager != null ? manager.s : null;
        if (socket != null)
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        if (receiver != null)
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "error unregisterReceiver:" + e.getMessage());
            }
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The filter lists the eight actions dispatched below; six of them are app actions built from
     * the current package name.
     */
    private void createReceiver() {
        filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GatewayMobile.currentPackage + ".connect.panel.wifi.error");
        filter.addAction(GatewayMobile.currentPackage + ".panel.ap.wifi.config.close");
        filter.addAction(GatewayMobile.currentPackage + ".create.socket.ap");
        filter.addAction(GatewayMobile.currentPackage + ".stop.networksocketsevice");
        filter.addAction(GatewayMobile.currentPackage + ".request.permission.scan.wifi.confirmed");
        filter.addAction(GatewayMobile.currentPackage + ".req.location.permission.start.scan.confirm");

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {

                    // From API 23 the scan results are read only with permission; otherwise a
                    // permission request is broadcast, and the
                    // ".request.permission.scan.wifi.confirmed" branch reads the results later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //check if the scan has enabled then execute scan otherwise send request to user
                        if (GlobalMethods.checkScanWifiPermission(context)) {
                            extractScanResult();
                            Log.d(TAG, "extractScanResult");
                        } else {
                            //Ask for the wifi scan permission
                            sendBroadcast(new Intent(GatewayMobile.currentPackage + ".request.permission.scan.wifi"));
                            Log.d(TAG, "sendBroadcast: .request.permission.scan.wifi");
                        }
                    } else {
                        extractScanResult();
                    }

                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // Connectivity broadcasts can come before onStartCommand has created
                    // accessPointManage.
                    if (accessPointManage == null)
                        return;

                    // checkSSIDConnection yields "-1" when Wi-Fi is not connected, so
                    // isAPConnected is false then; the quotes Android puts around SSIDs do not
                    // affect contains.
                    isAPConnected = checkSSIDConnection(intent).contains("__miniGW");
                    Log.d(TAG, "isAPConnected " + isAPConnected);
                    Intent intentConn = new Intent(GatewayMobile.currentPackage + ".panel.ap.wifi.state.change");
                    intentConn.putExtra("state", isAPConnected);
                    sendBroadcast(intentConn);
                    // Stage 3 means a network was chosen while off the panel AP, so rejoining it
                    // starts the socket. Stage 1 means connectAPFromScanResult asked to join, so
                    // arriving moves to stage 2 and sends the scanned list.
                    if (isAPConnected && accessPointManage.getStage() == 3) {
                        startCreateSocket();
                    } else if (checkSSIDConnection(intent).contains("__miniGW") && accessPointManage.getStage() == 1) {
                        accessPointManage.setStage(2);
                        Intent intentScan = new Intent(GatewayMobile.currentPackage + ".connect.ap.complete");
                        intentScan.putParcelableArrayListExtra("wifiDirectListPref", accessPointManage.getWifiDirects());
                        sendBroadcast(intentScan);
                    }


                } else if (intent.getAction().equals(GatewayMobile.currentPackage + ".connect.panel.wifi.error") || intent.getAction().equals(GatewayMobile.currentPackage + ".panel"
                        + ".ap.wifi.config.close")) {
                    // Stages 0, 1, 3 and 4 all close the service. At stage 2, or any other value,
                    // the broadcast is ignored and the service stays up.
                    if (accessPointManage.getStage() == 0) {
                        closeService();
                    } else if (accessPointManage.getStage() == 1) {
                        closeService();
                    } else if (accessPointManage.getStage() == 3) {
                        closeService();
                    } else if (accessPointManage.getStage() == 4) {
                        closeService();
                        isSocketOpen = false;
                    }
                } else if (intent.getAction().equals(GatewayMobile.currentPackage + ".create.socket.ap")) {
                    // Needs the chosen network in "wifiDirectPref" and a started flow. If the
                    // phone is not on the panel AP, it drops its current network and rejoins the
                    // saved panel configuration, and the connectivity branch starts the socket
                    // once joined.
                    if (intent.hasExtra("wifiDirectPref") && accessPointManage != null) {
                        accessPointManage.setStage(3);
                        myWifiDirect = intent.getParcelableExtra("wifiDirectPref");
                        if (!isAPConnected) {
                            forgetNetworkById(getCurrentNetworkIdConnection());
                            reconnectToAP();
                        } else {
                            startCreateSocket();
                        }
                    }
                } else if (intent.getAction().equals(GatewayMobile.currentPackage + ".stop.networksocketsevice")) {
                    closeService();
                } else if (intent.getAction().equals(GatewayMobile.currentPackage + ".request.permission.scan.wifi.confirmed")) {
                    // Permission was just granted, so the pending scan results can be read now.
                    extractScanResult();
                } else if (intent.getAction().equals(GatewayMobile.currentPackage + ".req.location.permission.start.scan.confirm")) {
                    // startScan can throw, for example a SecurityException without location
                    // permission; catching it keeps the receiver from crashing.
                    try {
                        if (mWifiManager != null)
                            mWifiManager.startScan();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

            }
        };
    }

    /**
     * Records the choice in accessPointManage and starts a fresh worker thread. A null password
     * uses the one-argument constructor, so only the SSID line is sent. socketManager is assigned
     * before the thread starts, so onDestroy can reach its socket. Nothing happens when no network
     * has been chosen.
     */
    private void startCreateSocket() {
        if (accessPointManage != null)
            accessPointManage.setWifiDirectSelected(myWifiDirect);

        if (myWifiDirect != null) {
            Thread thread;
            if (myWifiDirect.getPassword() == null) {
                thread = new Thread(socketManager = new NetworkSocketManagerService.WifiSocketManager(myWifiDirect.getName()));
            } else {
                thread = new Thread(socketManager = new NetworkSocketManagerService.WifiSocketManager(myWifiDirect.getName(), myWifiDirect.getPassword()));
            }
            thread.start();
        }
    }

    /**
     * Reading the results can throw; the method then returns without changing state. At stage 2
     * the list is rebuilt from this scan and broadcast for display. At stage 0, or before any
     * start command, the results go to connectAPFromScanResult, which acts only at stage 0. Any
     * other stage returns.
     */
    private void extractScanResult() {

        Log.d("testWifiConfig", "extractScanResult");
        List<ScanResult> scanResults;
        try {
            scanResults = mWifiManager.getScanResults();
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        if (accessPointManage != null && accessPointManage.getStage() == 2) {
            convertFromScanResultToArray(scanResults);
            Intent intent = new Intent(GatewayMobile.currentPackage + ".show.wifi.list");
            intent.putParcelableArrayListExtra("wifiDirectListPref", accessPointManage.getWifiDirects());
            sendBroadcast(intent);
        }
        if (accessPointManage != null && accessPointManage.getStage() != 0)
            return;
        connectAPFromScanResult(scanResults);

    }

    /**
     * The order matters. The socket loop is told to stop, saved panel configurations are removed,
     * and the networks that connectWiFi or reconnectToAP disabled are enabled again. Only then
     * does stopSelf lead to onDestroy.
     */
    private void closeService() {

        isSocketOpen = false;
        forgetNetwork();
        enableAllNetworks();
        stopSelf();
    }

    /**
     * Reads the SSID only when the broadcast's network info says it is connected; otherwise, or
     * when no connection info is available, it returns "-1".
     */
    private String checkSSIDConnection(Intent intent) {
        String ssidConnected = "-1";
        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (info != null && info.isConnected()) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = null;
            if (wm != null)
                wi = wm.getConnectionInfo();
            if (wi != null) {
                ssidConnected = wi.getSSID();
            }
        }
        return ssidConnected;
    }

    /**
     * Falls back to -1 when the Wi-Fi service or connection info is unavailable.
     */
    private int getCurrentNetworkIdConnection() {
        int networkId = -1;
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = null;
        if (wm != null)
            wi = wm.getConnectionInfo();
        if (wi != null) {
            networkId = wi.getNetworkId();
        }
        return networkId;
    }

    /**
     * Acts only at stage 0. An empty or null scan broadcasts the error action, which closes the
     * service at this stage. Every result is appended to the list without clearing it first. The
     * loop does not stop at a match, so each SSID containing "__miniGW" repeats the join steps and
     * the last one wins.
     */
    public synchronized void connectAPFromScanResult(List<ScanResult> scanResults) {

        if (accessPointManage != null && accessPointManage.getStage() == 0) {
            if (scanResults == null || scanResults.size() < 1) {
                sendBroadcast(new Intent(GatewayMobile.currentPackage + ".connect.panel.wifi.error"));
                return;
            }
            for (ScanResult result : scanResults) {

                WifiDirect current = new WifiDirect(result.SSID, result.BSSID, result.level, result.capabilities);
                accessPointManage.getWifiDirects().add(current);

                if (result.SSID.contains("__miniGW")) {
                    sendBroadcast(new Intent(GatewayMobile.currentPackage + ".accept.ap.panel"));
                    myScanResult = result;
                    accessPointManage.setStage(1);
                    accessPointManage.setName(myScanResult.SSID);
                    accessPointManage.setLevel(myScanResult.level);
                    // Since the SSID contains the eight-character marker it has at least eight
                    // characters, so substring(8) cannot fail; for "__miniGW00AB" the MAC becomes
                    // "0013A1" + "00AB" = "0013A100AB".
                    accessPointManage.setMac("0013A1" + myScanResult.SSID.substring(8));

                    // Drops the configuration of the network the phone is on before joining the
                    // panel AP.
                    forgetNetworkById(getCurrentNetworkIdConnection());

                    currentId = connectWiFi(myScanResult);
                    if (currentId == -1) {
                        sendBroadcast(new Intent(GatewayMobile.currentPackage + ".connect.panel.wifi.error"));
                    }

                }
            }
        }

    }

    /**
     * A null or empty scan leaves the previous list untouched; otherwise the list is replaced
     * wholesale. Callers check that accessPointManage is not null.
     */
    public synchronized void convertFromScanResultToArray(List<ScanResult> scanResults) {
        if (scanResults == null || scanResults.size() < 1) {
            return;
        }
        accessPointManage.getWifiDirects().clear();
        for (ScanResult result : scanResults) {

            WifiDirect current = new WifiDirect(result.SSID, result.BSSID, result.level, result.capabilities);
            accessPointManage.getWifiDirects().add(current);

        }

    }

    /**
     * Builds a configuration from the capability string, checking WEP before WPA, so a string
     * naming both takes the WEP branch; anything else is treated as open. After adding it, the
     * loop enables and reconnects the saved entry with the same quoted SSID and disables every
     * other saved network. The network id is returned only when reconnect reports true. Without
     * fine location permission, or on any exception, it returns -1, even though the network may
     * already have been added.
     */
    public synchronized int connectWiFi(ScanResult sr) {

        boolean isConnected = false;

        try {

            String networkSSID = sr.SSID;
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = "\"" + networkSSID + "\"";   // Please note the quotes. String should contain ssid in quotes
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.priority = 40;
            if (sr.capabilities.toUpperCase().contains("WEP")) {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.wepTxKeyIndex = 0;
            } else if (sr.capabilities.toUpperCase().contains("WPA")) {
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            } else {
                conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                conf.allowedAuthAlgorithms.clear();
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            }

            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                // addNetwork returns -1 on failure; the loop below overwrites this with the id of
                // the saved entry that matches.
                wifiNetworkId = wifiManager.addNetwork(conf);
                wifiManager.saveConfiguration();
            }
            Log.v(TAG, "addNetwork");
            List<WifiConfiguration> list = null;
            if (wifiManager != null) {
                // getConfiguredNetworks needs fine location permission here; without it the method
                // gives up with -1 after the network was added.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return -1;
                }
                list = wifiManager.getConfiguredNetworks();
            }
            if (list != null && !list.isEmpty()) {
                for (WifiConfiguration i : list) {
                    if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                        wifiNetworkId = i.networkId;
                        Log.v(TAG, "WifiConfiguration SSID " + i.SSID);
                        Log.v(TAG, "isDisconnected : " + wifiManager.disconnect());
                        Log.v(TAG, "isEnabled : " + wifiManager.enableNetwork(i.networkId, true));
                        isConnected = wifiManager.reconnect();
                        Log.v(TAG, "isReconnected : " + isConnected);
                    } else {
                        // Disabling the other networks keeps the phone from moving off the panel
                        // AP while it is being configured.
                        wifiManager.disableNetwork(i.networkId);
                    }

                }
                wifiManager.saveConfiguration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isConnected ? wifiNetworkId : -1;
    }

    /**
     * Rejoins an already saved panel configuration instead of adding one: any saved SSID
     * containing the marker is enabled and reconnected, and all others are disabled. It returns
     * whether the last such reconnect succeeded, or false without location permission or saved
     * networks.
     */
    public boolean reconnectToAP() {
        Log.v(TAG, "reconnectToAP");
        boolean isConnected = false;
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = null;
        if (wifiManager != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
            list = wifiManager.getConfiguredNetworks();
        }
        if (list != null && !list.isEmpty()) {
            for (WifiConfiguration i : list) {
                if (i.SSID != null && i.SSID.contains("__miniGW")) {
                    wifiNetworkId = i.networkId;
                    Log.v(TAG, "WifiConfiguration SSID " + i.SSID);
                    Log.v(TAG, "isDisconnected : " + wifiManager.disconnect());
                    Log.v(TAG, "isEnabled : " + wifiManager.enableNetwork(i.networkId, true));
                    isConnected = wifiManager.reconnect();
                    Log.v(TAG, "isReconnected : " + isConnected);
                } else {
                    wifiManager.disableNetwork(i.networkId);
                }
            }
            wifiManager.saveConfiguration();
        }
        return isConnected;
    }

    /**
     * Removes every saved configuration whose SSID contains the marker, and cycles the connection
     * after each removal so the phone can move to another network. It does nothing without
     * location permission.
     */
    public void forgetNetwork() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();

            if (list != null && !list.isEmpty()) {

                for (WifiConfiguration conf : list) {
                    if (conf.SSID.contains("__miniGW")) {
                        wifiManager.removeNetwork(conf.networkId);
                        wifiManager.saveConfiguration();
                        wifiManager.disconnect();
                        wifiManager.reconnect();
                    }
                }
            }
        }

    }

    /**
     * Removes the given saved network and cycles the connection. Callers pass the id of the
     * current network, which is -1 when none is known.
     */
    public void forgetNetworkById(int netId) {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.removeNetwork(netId);
            wifiManager.saveConfiguration();
            wifiManager.disconnect();
            wifiManager.reconnect();
        }

    }

    /**
     * Re-enables every saved network without disabling others, undoing the disableNetwork calls
     * made while joining the panel AP; it does nothing without location permission.
     */
    private void enableAllNetworks() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            if (list != null && !list.isEmpty()) {
                for (WifiConfiguration i : list) {
                    wifiManager.enableNetwork(i.networkId, false);
                }
            }
        }
    }

    /**
     * One worker per startCreateSocket call; it carries the SSID and optional password that the
     * panel asks for.
     */
    class WifiSocketManager implements Runnable {


        /**
         * Volatile because onDestroy reads it from the main thread to close the socket and unblock
         * readLine.
         */
        private volatile Socket s;
        private DataOutputStream dos;
        private BufferedReader is;
        private String ssid;
        private String password;

        /**
         * A null password, set by the one-argument constructor, means only the SSID line is sent.
         */
        WifiSocketManager(String ssid, String password) {
            this.ssid = ssid;
            this.password = password;
        }

        WifiSocketManager(String ssid) {
            this.ssid = ssid;
            this.password = null;
        }


        @Override
        public void run() {

            try {
                // Waits two seconds before connecting; an interrupt only cuts the wait short.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            try {

                Log.d(TAG, "Connecting...");
                // The setting "gateway.panel" (host:port) points the panel's address elsewhere, e.g. at a
                // stand-in on this machine; without it the given address stays.
                String panel = System.getProperty("gateway.panel", "192.168.1.1:3064");
                s = new Socket(panel.substring(0, panel.lastIndexOf(':')), Integer.parseInt(panel.substring(panel.lastIndexOf(':') + 1)));
                Log.d(TAG, "Create Socket Connected!");
                sendBroadcast(new Intent(GatewayMobile.currentPackage + ".create.ap.socket.success"));

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG, "Create Socket Failed!" + e.getMessage());
                // At stage 3 this error broadcast makes the receiver close the service.
                sendBroadcast(new Intent(GatewayMobile.currentPackage + ".connect.panel.wifi.error"));
                return;
            }

            try {

                // From stage 4 on, an error broadcast also clears isSocketOpen in the receiver.
                accessPointManage.setStage(4);
                dos = new DataOutputStream(s.getOutputStream());
                is = new BufferedReader(new InputStreamReader(s.getInputStream()));

                // Set again here because an earlier closeService may have cleared it, and the loop
                // below runs only while it is true; if opening the streams fails, closeSocket
                // clears it so the loop is skipped.
                isSocketOpen = true;

            } catch (IOException e) {
                Log.d(TAG, "Error: Connection is not stable, exit");
                sendBroadcast(new Intent(GatewayMobile.currentPackage + ".connect.panel.wifi.error"));
                closeSocket();
            }

            String cmdAccept = null;

            // Reads the panel one line at a time. End of stream broadcasts ".input.error" and
            // leaves the loop, as does any read error. One line can satisfy several of the checks
            // below, which then run in this order.
            while (isSocketOpen) {

                try {
                    Log.d(TAG, "Wait... ");
                    cmdAccept = is.readLine();

                    if (cmdAccept != null) {

                        Log.d(TAG, "Accept data " + cmdAccept);

                    } else {
                        sendBroadcast(new Intent(GatewayMobile.currentPackage + ".input.error"));
                        break;
                    }


                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }


                if (cmdAccept != null && cmdAccept.contains("miniGW")) {

                    try {
                        // With ssid "Home" and password "pw" the reply is "SSID: Home\npw\n";
                        // without a password it is just "SSID: Home\n".
                        String command = "SSID: " + ssid + "\n";
                        if (password != null)
                            command += password + "\n";
                        // getBytes uses the platform default charset.
                        dos.write(command.getBytes());
                        Log.d(TAG, "Sent data SSID: " + ssid);
                    } catch (IOException e) {
                        e.printStackTrace();

                        sendBroadcast(new Intent(GatewayMobile.currentPackage + ".connect.panel.wifi.error"));
                        closeSocket();
                    }
                }

                if (cmdAccept != null && cmdAccept.contains("SWversion")) {

                    try {
                        String command = "SERV: relay.service.example 4701\n";
                        dos.write(command.getBytes());
                        Log.d(TAG, "Sent data " + command);
                    } catch (IOException e) {
                        e.printStackTrace();
                        sendBroadcast(new Intent(GatewayMobile.currentPackage + ".connect.panel.wifi.error"));
                        closeSocket();
                    }
                }


                // "OK" ends the exchange: the socket is closed, success is broadcast with the
                // panel MAC from accessPointManage, and the service stops itself.
                if (cmdAccept != null && cmdAccept.contains("OK")) {
                    Log.d(TAG, "socket close");
                    closeSocket();
                    Intent intent = new Intent(GatewayMobile.currentPackage + ".panel.ap.wifi.config.success");
                    intent.putExtra("panelMacKeyPref", accessPointManage.getMac());
                    sendBroadcast(intent);
                    accessPointManage.setStage(4);
                    isSocketOpen = false;
                    stopSelf();
                }

            }

            // Reached after any break or a cleared flag, so the socket is closed on every exit
            // from the loop.
            closeSocket();

        }

        /**
         * Sleeps one second first; an interrupt there skips all the closing, and an IOException
         * while closing a stream skips the steps after it. The socket is closed only while
         * connected and is then nulled. Closing also re-enables the networks disabled earlier.
         */
        private void closeSocket() {

            try {
                Thread.sleep(1000);
                isSocketOpen = false;
                if (dos != null)
                    dos.close();
                if (is != null)
                    is.close();
                if (s != null)
                    if (s.isConnected()) {
                        Log.d(TAG, "socket close complete");
                        s.close();
                        s = null;

                    }
                enableAllNetworks();

            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
