/*
 * Keeps one live WebSocket to the gateway for a panel and turns its push notifications into app
 * updates. init() opens the socket, drops any previous one, and starts a keep-alive ping loop on
 * the main looper. It then walks an authenticate-then-subscribe handshake by swapping string
 * callbacks. Once subscribed, each message goes to receivedData(), which picks an action by its
 * cid code: show the alarm screen, start a refresh thread, set the panic flag, or broadcast
 * package-prefixed refresh and stop-siren intents.
 */
package com.galvinix.gatewaymobile.network;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.Thread.GetPanelAreaStatusThread;
import com.galvinix.gatewaymobile.Thread.GetZonesAndMeasuresThread;
import com.galvinix.gatewaymobile.activities.AlarmActivity;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.network.model.response.SocketResponse;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

public class WebSocketManager {

    public static final String WEB_SOCKET_URL = System.getProperty("gateway.server", "wss://websocket.alarmpanel.example").replaceFirst("^http", "ws") + "/sockjs/websocket";
    public static final String TAG = "WebSocketManager";
    private static WebSocketManager webSocketMgr;
    /**
     * Set only when a subscribe reply contains "OK", so it holds the last confirmed panel.
     */
    private String currentPanelId;
    private WebSocket activeWebSocket;
    private Handler handler = new Handler(Looper.getMainLooper());


    private WebSocketManager() {
    }

    public static synchronized WebSocketManager get() {
        if (webSocketMgr == null) {
            webSocketMgr = new WebSocketManager();
        }
        return webSocketMgr;
    }

    public void init(final String token, final String panelId) {
        AsyncHttpClient.getDefaultInstance()
                .websocket(WEB_SOCKET_URL, "default", (e, webSocket) -> {
                    // On a connect error, the previous socket, if any, stays active and no
                    // handshake starts.
                    if (e != null) {
                        e.printStackTrace();
                        return;
                    }

                    // Closing the old socket and removing every callback posted with the
                    // keep-alive token ends its ping loop. The literal is interned, so it is the
                    // same token object that keepAlive posts with.
                    if(activeWebSocket != null) {
                        activeWebSocket.close();
                        handler.removeCallbacksAndMessages("keep-alive");
                    }
                    activeWebSocket = webSocket;

                    keepAlive(webSocket);

                    // The token here, and panelId below, go into the JSON text unescaped, so they
                    // must not contain quotes or backslashes.
                    webSocket.send("{\n" +
                            "        \"type\": \"authentication\",\n" +
                            "        \"value\": \"" + token + "\"\n" +
                            "    }");

                    // The handshake has three stages, each replacing this callback: auth reply,
                    // subscribe reply, then notifications. Subscribe is sent only on an "OK" reply.
                    // Otherwise the socket stays in this stage.
                    webSocket.setStringCallback(s -> {
                        if(s.contains("\"OK\"")) {
                            webSocket.send("{\n" +
                                    "        \"type\": \"subscribe\",\n" +
                                    "        \"value\": \"" + panelId + "\"\n" +
                                    "    }");
                            // This stage is entered for any subscribe reply, so notifications are
                            // handled even when the reply lacks "OK"; only currentPanelId depends
                            // on it.
                            webSocket.setStringCallback(s1 -> {
                                if(s1.contains("\"OK\"")) {
                                    this.currentPanelId = panelId;
                                }
                                Log.i(TAG, "received WebSocket subscription request data: " + s1);
                                webSocket.setStringCallback(s2 -> {
                                    Log.i(TAG, "received WebSocket data: " + s2);
                                    receivedData(s2);
                                });
                            });
                        }
                        Log.i(TAG, "received WebSocket auth request data: " + s);
                    });
                });
    }

    private void receivedData(String notification) {
        // Messages without a cid key are dropped before Gson parses them.
        if(!notification.contains("\"cid\"")){
            return;
        }

        SocketResponse socketResponse = NetworkManager.get().getGson().fromJson(notification, SocketResponse.class);
        if(socketResponse.data.cid != null) {
            // Codes not listed are ignored. For example, 1401 sets the panic flag to 2, then runs
            // the 3401 branch, refreshing area status and broadcasting refreshAreas. 3120 does the
            // same refresh after broadcasting stop.siren.
            switch (socketResponse.data.cid) {
                case 1120:
                    openAlarmSiren();
                    break;
                case 1401:
                case 1441:
                    AreaModel.isPanicAlarm = 2;
                    // falls through to refresh the area status
                case 3401:
                case 3441:
                    new GetPanelAreaStatusThread(GatewayMobile.getInstance().getCurrentActivity(), null).executeOnThreadPool();
                    GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".refreshAreas"));
                    break;
                case 1570:
                case 3570:
                    new GetZonesAndMeasuresThread(GatewayMobile.getInstance().getCurrentActivity(), null).executeOnThreadPool();
                    GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".refreshAreas"));
                    GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".refreshZones"));
                    break;
                case 3120:
                    AreaModel.isPanicAlarm = 2;
                    GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.siren"));
                    new GetPanelAreaStatusThread(GatewayMobile.getInstance().getCurrentActivity(), null).executeOnThreadPool();
                    GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".refreshAreas"));
                    break;

            }
        }

    }

    private void openAlarmSiren(){
        Intent mIntent = new Intent(GatewayMobile.getInstance().getCurrentActivity(), AlarmActivity.class);
        // NEW_TASK and CLEAR_TOP start the alarm screen from whatever activity is current and
        // finish anything stacked above an existing AlarmActivity in its task.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        GatewayMobile.getInstance().getCurrentActivity().startActivity(mIntent);
    }

    private void keepAlive(WebSocket webSocket) {
        // Each run pings once, then schedules the next run 20 seconds of uptime later. So one
        // chain runs per socket, ending when that socket reports closed or when init() removes the
        // keep-alive token.
        long delay = 20000;
        handler.postAtTime(() -> {
            if(!webSocket.isOpen()) {
                return;
            }
            Log.i(TAG, "ping keep-alive for: " + webSocket.toString());
            webSocket.ping("keep-alive");

            keepAlive(webSocket);
        }, "keep-alive", SystemClock.uptimeMillis() + delay);
    }

}
