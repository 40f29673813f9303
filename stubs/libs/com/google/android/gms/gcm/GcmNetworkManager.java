// Stand-in for play-services-gcm (com.google.android.gms.gcm), which no registry here serves:
// only what this project calls, written from its callers.
// schedule() runs the task's service once, on a background thread: after the execution window's
// start, and when the task needs a connected network, once one is there (waiting for it if need
// be). Tasks live in memory only.
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class GcmNetworkManager {
    private static final String TAG = "GcmNetworkManager";
    private static GcmNetworkManager instance;

    private final Context context;

    private GcmNetworkManager(Context context) {
        this.context = context;
    }

    public static synchronized GcmNetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new GcmNetworkManager(context.getApplicationContext());
        }
        return instance;
    }

    public void schedule(Task task) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (task.getRequiredNetwork() != Task.NETWORK_STATE_CONNECTED || (network != null && network.isConnected())) {
            start(task);
            return;
        }
        AtomicBoolean started = new AtomicBoolean();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivity.registerNetworkCallback(request, new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network available) {
                if (started.compareAndSet(false, true)) {
                    connectivity.unregisterNetworkCallback(this);
                    start(task);
                }
            }
        });
    }

    private void start(Task task) {
        long delayMillis = task instanceof OneoffTask ? ((OneoffTask) task).getWindowStartSeconds() * 1000 : 0;
        new Thread(() -> {
            try {
                Thread.sleep(delayMillis);
                GcmTaskService service = task.getService().getDeclaredConstructor().newInstance();
                service.runTask(context, new TaskParams(task.getTag(), task.getExtras()));
            } catch (ReflectiveOperationException | InterruptedException e) {
                Log.e(TAG, "Task " + task.getTag() + " failed", e);
            }
        }, TAG).start();
    }
}
