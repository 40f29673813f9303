package com.galvinix.gatewaymobile.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.web_services.GetOkHttpClient;
import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.android.gms.gcm.Task;
import com.google.android.gms.location.LocationResult;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives location broadcasts and rebroadcasts the location inside the app. It stores the
 * location's time and provider and sends it to the location server, keyed by the stored FCM token.
 */
public class LocationReceiver extends BroadcastReceiver {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * One OkHttp client shared by every receiver instance.
     */
    static OkHttpClient client = GetOkHttpClient.getInstance();
    private final Gson gson = new Gson();

    private String TAG = "LocationReceiver";

    private PowerManager powerManager;
    private ConnectivityManager connectivityManager;
    private boolean mFineLocation;

    public LocationReceiver() {
        super();
    }

    /**
     * Sends asynchronously. Failures are only printed and never retried.
     */
    public static void postJson(String url, String json) {
        try {
            Log.d("LocationReceiver static", "Sending data to server: ");
            RequestBody body = RequestBody.create(JSON, json);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-Crow-Language", GatewayMobile.getAppLanguage())
                    .post(body)
                    .build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // string() reads the whole body and closes it.
                    Log.d("LocationReceiver static", "Got response: " + response.body().string());
                }
            });
        } catch (Exception e) {
            Log.d("LocationReceiver static", e.toString());
        }
    }

    private String getToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("tokens", Context.MODE_PRIVATE);
        // Returns null when no token has been stored, and the upload is then skipped.
        return prefs.getString("FCM_TOKEN", null);
    }

    public void onReceive(final Context context, Intent intent) {
        Log.d("testLocation", "start onReceive");
        Log.e(TAG, "start onReceive");
        // post() needs both managers, so they are set on every broadcast before any post call.
        powerManager = PowerManager.class.cast(context.getSystemService(Context.POWER_SERVICE));
        connectivityManager = ConnectivityManager.class.cast(context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // Extract location from the broadcast
        try {
            // Any Throwable from here on is logged so it never leaves onReceive.
            Location location = extractLocation(intent);
            if (location != null) {
                if (mFineLocation)
                    Log.d(TAG, "\n\n----------Fine Location-----------\n\n");
                // Create a location message with the values of the location
                String locMessage = gson.toJson(location);
                String fcmId = getToken(context);

                Log.w(TAG, "Got location extras:" + locMessage);

                Log.d(TAG, "onReceive" + locMessage);
                Intent currentLocationIntent = new Intent(GatewayMobile.currentPackage + ".get.current.location");
                currentLocationIntent.setPackage(context.getPackageName());
                currentLocationIntent.putExtra("currentLocation", locMessage);
                context.sendBroadcast(currentLocationIntent);
                // These parsers read Gson's names of Location's private fields: "mProvider", and the
                // time as "mTime" (Android 11 and older) or "mTimeMs" (Android 12 on).
                saveLastDateOfGetLocation(locMessage);
                saveLastProvider(locMessage);
                if (fcmId != null) {
                    String url = System.getProperty("gateway.server", "https://location.gateway-service.example") + "/api/locations/" + fcmId;
                    post(context, url, locMessage, mFineLocation);
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "Exception sending location: " + e.toString());
        }
    }

    private void saveLastProvider(String locMessage) {
        try {
            JSONObject jsonObject = new JSONObject(locMessage);
            if (jsonObject.has("mProvider")) {
                String lastProvider = jsonObject.getString("mProvider");
                GlobalMethods.setStringInPreference("lastProviderLocation", lastProvider);
                Log.d(TAG, lastProvider + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void saveLastDateOfGetLocation(String locMessage) {
        try {
            JSONObject jsonObject = new JSONObject(locMessage);
            String timeField = jsonObject.has("mTime") ? "mTime" : "mTimeMs";
            if (jsonObject.has(timeField)) {
                long lastDate = jsonObject.getLong(timeField);
                GlobalMethods.setLongInPreference("lastDateLocation", lastDate);
                Log.d(TAG, lastDate + "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts a location from the intent.
     * @param intent Intent that was used to start this BroadcastReceiver.
     * @return Location from the intent or null if there is none.
     */
    Location extractLocation(Intent intent) {
        // mFineLocation is true only for a plain "location" extra. A fused LocationResult leaves
        // it false, so post() then always schedules a task instead of sending at once.
        Location legacyLocation = (Location)intent.getParcelableExtra("location");
        mFineLocation = false;

        if (legacyLocation != null) {
            mFineLocation = true;
            return legacyLocation;
        }
        if (LocationResult.hasResult(intent)) {
            // hasResult checks if there is a location in the intent too.
            LocationResult locationResult = LocationResult.extractResult(intent);
            return locationResult.getLastLocation();
        }
        return null;
    }

    /**
     * @param context Application context
     * @param url Destination URL
     * @param body Message to post in the body of the POST request
     * @param asap Send immediately (true) or schedule a task (false)
     */
    void post(Context context, String url, String body, boolean asap) {
        // Post directly only when the network is up and the device is not idle; otherwise schedule a task.
        boolean deviceIdle = false;
        // isDeviceIdleMode exists only from API 23, so earlier devices count as never idle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceIdle = powerManager.isDeviceIdleMode();
        }

        boolean netAvailable;
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        netAvailable = (networkInfo != null && networkInfo.isConnected());

        if (asap && netAvailable && (!deviceIdle)) {
            postJson(url, body);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("TAG_POST_MESSAGE_KEY_URL", url);
            bundle.putString("TAG_POST_MESSAGE_KEY_REQUEST_BODY", body);

            // The task runs within 0 to 15 seconds once a network is connected. It is not kept
            // across reboots and replaces a pending task with the same tag.
            OneoffTask task = new OneoffTask.Builder()
                    .setService(SendLocationService.class)
                    .setTag(TAG + "_message")
                    .setExecutionWindow(0, 15)
                    .setRequiredNetwork(Task.NETWORK_STATE_CONNECTED)
                    .setExtras(bundle)
                    .setUpdateCurrent(true)
                    .setPersisted(false)
                    .setRequiresCharging(false)
                    .build();
            GcmNetworkManager.getInstance(context).schedule(task);
        }
    }

}
