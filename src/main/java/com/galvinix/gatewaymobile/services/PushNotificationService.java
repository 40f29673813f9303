/*
 * Handles Firebase Cloud Messaging data messages, turning each into local effects.
 * onMessageReceived reads keys from the data map. Panic-related event codes or msg_type "3"
 * broadcast stop.siren and set AreaModel.isPanicAlarm. An alarm-category msg_type "2" stores the
 * panel name and posts an insistent alarm notification with a short siren. Other messages become a
 * deep-link or plain notification. Event codes 3570 and 1570 trigger area and zone refresh
 * broadcasts, a location_request key asks for one fix delivered to LocationReceiver, and each
 * message is then forwarded whole over LocalBroadcastManager. onCreate prepares the
 * locationManager and criteria that the location request relies on.
 */
package com.galvinix.gatewaymobile.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Criteria;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.galvinix.gateway.suricataCore.util.androidpermissions.PermissionManager;
import com.galvinix.gatewaymobile.classes.NotificationID;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.global.Util;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.Map;

public class PushNotificationService extends FirebaseMessagingService {

    protected final String TAG = "PushNotificationService";
    /**
     * Set in onCreate and used by getFineLocation and the permission grant callback.
     */
    protected LocationManager locationManager = null;
    /**
     * Fine-accuracy criteria for requestSingleUpdate, built once in onCreate.
     */
    protected Criteria criteria;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
    }

    /**
     * The token argument is not used. The token is fetched again and stored under "FCM_TOKEN"
     * in the private "tokens" preferences, where the location uploads and the debug screen read it.
     * If the fetch fails, the previously stored token stays.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // apply writes to disk asynchronously, but readers in this process see the
                        // new value at once.
                        SharedPreferences sharedPref = getSharedPreferences("tokens", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("FCM_TOKEN", token);
                        editor.apply();
                    }
                });

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.d(TAG, "");
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Only the data payload is read. A missing key gives null, and TextUtils.equals treats
        // null as unequal to any literal, so absent fields simply fail the checks below.
        Map<String, String> mapData = remoteMessage.getData();
        Log.d(TAG, "Notification Message Body: " + mapData);

        String deepLink = mapData.get("deepLink");
        String message = mapData.get("message");
        String msgType = mapData.get("msg_type");

        String category = mapData.get("category");
        String eventCode = mapData.get("event_code");
        String title = mapData.get("title");

        // These three event codes or msg_type "3" send the package-prefixed stop.siren action,
        // which ParentService's receiver passes to stopSiren. The check is independent of the
        // notification branch below, so one message can both stop the siren and post a
        // notification.
        if (TextUtils.equals(eventCode, "1401") || TextUtils.equals(eventCode, "3120") || TextUtils.equals(eventCode, "1441")
                || TextUtils.equals(msgType, "3")
        ) {
            sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.siren"));
            AreaModel.isPanicAlarm = 2;
        }

        // Example: a message "Home:Alarm" is split on ":" and "Home" is stored as panelNameAlarm,
        // while a message without a colon is stored whole. This branch never posts the regular
        // notification and ignores deepLink.
        if (TextUtils.equals(msgType, "2") && TextUtils.equals(category, "AlarmNotificationCategory")) {
            if (message != null) {
                String[] panelName = message.split(":");
                GlobalMethods.setStringInPreference("panelNameAlarm", panelName[0]);
            }

            sendAlarmNotification();
        } else {
            //send Notification
            if (deepLink != null && !deepLink.isEmpty()) {
                sendNotificationWithDeepLink(title, message, deepLink);
            } else {
                if (message != null) {
                    sendNotification(message);
                }
            }
            Log.d(TAG, "Notification msg type: " + msgType);

        }


        // These refresh broadcasts go through the application instance and are sent whichever
        // notification branch ran above.
        if (TextUtils.equals(eventCode, "3570") || TextUtils.equals(eventCode, "1570")) {
            GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".refreshAreas"));
            GatewayMobile.getInstance().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".refreshZones"));
        }


        // Only the presence of the key matters; any value, even an empty string, triggers the fix
        // request.
        if (mapData.get("location_request") != null) {
            getFineLocation();
        }

        String eventName = GatewayMobile.currentPackage + ".broadcast.PANEL_STATUS";

        Log.e(TAG, "Event name: " + eventName);


        // Every message, alarm or not, is forwarded. RemoteMessage is Parcelable, so it travels as
        // an extra, and LocalBroadcastManager delivers it only to receivers in this process.
        Intent pushNotification = new Intent(eventName);
        pushNotification.putExtra("com.galvinix.PANEL_STATUS", remoteMessage);
        LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

    }

    /**
     * Alarm path: on Oreo and later a high-importance channel with red lights, then an insistent
     * notification that opens MainActivity, then the siren sound unless the user disabled it.
     */
    private void sendAlarmNotification() {
        String channelId = Consts.notificationCrowAlarmId;

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // createNotificationChannel with an existing id does not change its importance, so the
        // channel keeps the settings from its first creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String _channelId = channelId;
            String _channelName = "Name";

            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(_channelId, _channelName, NotificationManager.IMPORTANCE_HIGH);

            // Set the Notification Channel for the Notification Manager.
            mChannel.setLightColor(Color.RED);
            mChannel.enableLights(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }

        }

        Resources res = getResources();
        // The app name from GlobalMethods is used as a format string with the push title as its
        // argument; if it has no format specifier, the argument is ignored.
        String appName = String.format(GlobalMethods.getAppName(this), res.getString(R.string.push_notification_title));


        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_crow_white)
                .setColor(ContextCompat.getColor(this, R.color.red))
                .setContentTitle(appName)
                .setContentText(getString(R.string.alarm_is_active))
                .setVibrate(new long[]{0L, 500L, 1000L})
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        Notification alarmNotification = notificationBuilder.build();
        // Set on the built Notification, FLAG_INSISTENT repeats the sound until the notification
        // is cancelled or the shade is opened.
        alarmNotification.flags |= Notification.FLAG_INSISTENT;
        if (notificationManager != null) {
            notificationManager.notify(NotificationID.getID(), alarmNotification);
        }

        // Defaults to false, so the siren plays unless "disableSiren" was stored as true.
        boolean disable_siren = GlobalMethods.getBooleanInPreference(this, "disableSiren", false);

        if (!disable_siren) {
            playNotificationSound();
        }
    }

    private void playNotificationSound() {

        // Points at the raw siren resource inside this package by its resource id.
        Uri sound = Uri.parse("android.resource://" + GatewayMobile.currentPackage + "/" + com.galvinix.gatewaymobile.R.raw.siren);


        Ringtone r = RingtoneManager.getRingtone(this, sound);
        // A failure to play is printed and does not stop the message handling.
        try {
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Handler handler = new Handler(Looper.getMainLooper());
        // The ringtone is stopped after 3000 ms on the main looper, so this siren lasts at most
        // three seconds, apart from the insistent notification sound.
        handler.postDelayed(r::stop, 3000);
    }

    private void getFineLocation() {
        // Below API 23 no runtime check is needed. Otherwise a missing permission calls
        // requestLocationPermission, which repeats the same single-update request on grant.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || GlobalMethods.checkLocationPermission(this)) {

            Intent intent = new Intent(PushNotificationService.this, LocationReceiver.class);
            // This uses the same LocationReceiver intent and request code 0 as ParentService, so
            // both share one PendingIntent and the fix is handled by LocationReceiver, not by this
            // service.
            PendingIntent pending = PendingIntent.getBroadcast(PushNotificationService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            locationManager.requestSingleUpdate(criteria, pending);

            Log.d(TAG, "getFineLocation");
        } else {
            requestLocationPermission();
        }
    }

    public void requestLocationPermission() {

        try {

            PermissionManager permissionManager = PermissionManager.getInstance(this);
            // Fine and coarse location are asked for together, and the listener runs later,
            // asynchronously.
            permissionManager.checkPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), new PermissionManager.PermissionRequestListener() {
                @Override
                public void onPermissionGranted() {

                    // The permission is checked again after the grant callback before the fix is
                    // requested; a still-missing permission shows the denial toast.
                    if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M || GlobalMethods.checkLocationPermission(PushNotificationService.this)) {

                        Intent intent = new Intent(PushNotificationService.this, LocationReceiver.class);
                        PendingIntent pending = PendingIntent.getBroadcast(PushNotificationService.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        locationManager.requestSingleUpdate(criteria, pending);

                        Log.d(TAG, "getFineLocation");
                    } else {
                        GlobalMethods.showShortTost(PushNotificationService.this, R.string.permission_denied);
                    }

                }

                @Override
                public void onPermissionDenied() {
                    GlobalMethods.showShortTost(PushNotificationService.this, R.string.permission_denied);
                }
            });


        } catch (Throwable e) {
            // Any Throwable from the permission request is reported as a denial.
            GlobalMethods.showShortTost(PushNotificationService.this, R.string.permission_denied);
        }


    }

    /**
     * Example: with title and message both null, the notification shows the formatted app name as
     * title and the access_request string as text, while the ticker still gets the raw title,
     * which may be null.
     */
    private void sendNotificationWithDeepLink(String title, String messageBody, String deepLink) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (Util.isOreo()) {
            String _channelId = Consts.notificationCrowId;
            String _channelName = "Name";
            NotificationChannel notificationChannel = new NotificationChannel(_channelId, _channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, Consts.notificationCrowId);


        Resources res = getResources();
        String appName = String.format(GlobalMethods.getAppName(this), res.getString(R.string.push_notification_title));
        String fooTitle;
        if (title != null) {
            fooTitle = title;
        } else {
            fooTitle = appName;
        }

        // A click opens whatever handles ACTION_VIEW for the deep-link URI in a new task, clearing
        // any existing task.
        Intent resultIntent = new Intent();
        resultIntent.setAction(Intent.ACTION_VIEW);
        resultIntent.setData(Uri.parse(deepLink));
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent clickPending = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        String defMessage = res.getString(R.string.access_request);

        if (messageBody == null) {
            messageBody = defMessage;
        }

        notificationBuilder
                .setTicker(title)
                .setSmallIcon(R.drawable.ic_crow_white)
                .setContentTitle(fooTitle)
                .setContentText(messageBody)
                .setSound(defaultSoundUri)
                .setContentIntent(clickPending)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true);

        // The id comes from GlobalMethods.getUniqNumber rather than a fixed value; posting with an
        // id that is already shown replaces that notification.
        int id = GlobalMethods.getUniqNumber();
        if (notificationManager != null) {
            notificationManager.notify(id, notificationBuilder.build());
        }
    }

    /**
     * Plain path: title and ticker are the formatted app name, the body is the whole message shown
     * with BigTextStyle, and a click opens MainActivity.
     */
    private void sendNotification(String messageBody) {


        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity, the
        // same one the alarm notification builds.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Same channel id as the deep-link path, so both kinds of notification share one channel's
        // settings.
        if (Util.isOreo()) {
            String _channelId = Consts.notificationCrowId;
            String _channelName = "Name";

            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(_channelId, _channelName, NotificationManager.IMPORTANCE_HIGH);


            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }

        NotificationCompat.Builder notificationBuilder;
        notificationBuilder = new NotificationCompat.Builder(this, Consts.notificationCrowId);

        Resources res = getResources();
        String appName = String.format(GlobalMethods.getAppName(this), res.getString(R.string.push_notification_title));

        notificationBuilder
                .setTicker(appName)
                .setSmallIcon(R.drawable.ic_crow_white)
                .setContentTitle(appName)
                .setContentText(messageBody)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody))
                .setAutoCancel(true);


        int id = GlobalMethods.getUniqNumber();
        if (notificationManager != null) {
            notificationManager.notify(id, notificationBuilder.build());
        }

    }

}
