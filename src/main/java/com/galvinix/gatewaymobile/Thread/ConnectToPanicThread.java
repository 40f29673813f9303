/*
 * Connects to a panel with a user code and remote password, sends a panic command, then
 * disconnects, all in the background. The task returns nothing, and results only go to the log.
 * Callers start it through executeOnThreadPool, which runs it on the shared thread pool instead of
 * the serial executor, so it does not wait behind other AsyncTasks.
 */
package com.galvinix.gatewaymobile.Thread;

import android.os.AsyncTask;
import android.util.Log;

import com.galvinix.gatewaymobile.server.WebService;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectToPanicThread extends AsyncTask<String, Integer, String> {

    private String header;
    private String userCode;
    private String remotePass;
    private String mac;

    public ConnectToPanicThread(String header,String userCode, String RemotePass,String mac) {
        this.header = header;
        this.userCode = userCode;
        this.remotePass = RemotePass;
        this.mac = mac;
    }

    public void executeOnThreadPool() {
        try {
            // Any throwable from starting the task, such as starting an already executed task, is
            // printed and swallowed.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        WebService webService = WebService.getInstance();
        String res = webService.connectToPanelByUserAndRemote(header, userCode, remotePass,mac);

        Log.d("ConnectToPanicThread", "res=" + res);
        // Only a 200 or 201 connect response counts as connected. Any other reply skips both the
        // panic and the disconnect.
        if (res.equals("200") || res.equals("201")) {
            try {
                // Pauses 3000 ms after connecting before the panic, and again before
                // disconnecting. An interrupt only cuts the pause short, and the sequence
                // continues.
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Boolean bRes = sendPanic();
            Log.d("ConnectToPanicThread", "bRes=" + bRes);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The disconnect is sent whether or not the panic succeeded.
            webService.disconnectPanels(header,mac);
        }

        return null;
    }

    /**
     * Parses the panic reply as JSON and returns true only when its status field equals 200. A
     * missing status leaves 0, and unparsable text returns false.
     */
    private Boolean sendPanic() {
        WebService webService = WebService.getInstance();
        String res = webService.SendPanic(header, userCode);
        Log.d("ConnectToPanicThread", "res after SendPanic33=" + res);

        try {
            JSONObject resp = new JSONObject(res);
            int status = 0;
            if (resp.has("status")) {
                status = resp.getInt("status");
            }
            if (status == 200) {
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
