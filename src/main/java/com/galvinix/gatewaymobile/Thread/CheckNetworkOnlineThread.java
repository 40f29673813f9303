/*
 * Checks in the background whether a server host can be reached, and calls the observer's online
 * success or failure callback.
 */
package com.galvinix.gatewaymobile.Thread;

import android.content.Context;

import com.galvinix.gatewaymobile.interfaces.Observer;

import java.io.IOException;
import java.net.InetAddress;

public class CheckNetworkOnlineThread extends ParentAsyncThread {

    public CheckNetworkOnlineThread(Context c, Observer listener) {
        super(c, listener);
    }

    // Online when the host resolves and the reachability probe reports it reachable.
    private static boolean isNetworkOnline() {
        boolean status = false;
        try {
            // The host comes from the gateway.server system property, with a default URL as
            // fallback. An unresolvable host raises an IOException subclass and yields offline.
            InetAddress ipAddr = InetAddress.getByName(java.net.URI.create(System.getProperty("gateway.server", "http://google.com")).getHost());
            // Waits at most 3000 milliseconds for the probe before reporting unreachable.
            status = ipAddr.isReachable(3000);
        } catch (IOException e) {
            status = false;
        }
        return status;
    }

    @Override
    protected Boolean doInBackground(String... strings) {
        super.doInBackground(strings);
        return isNetworkOnline();
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (aBoolean) {
            setOnGetOnlineSuccess();
        } else {
            setOnGetOnlineFailed();
        }
        super.onPostExecute(aBoolean);
    }
}
