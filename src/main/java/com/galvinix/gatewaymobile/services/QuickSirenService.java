/*
 * Plays the bundled siren sound in a loop as a foreground service and stops itself three seconds
 * after each start. onStartCommand posts the foreground notification, starts the MediaPlayer only
 * when the ringer is in normal mode, and schedules stopSelf. That leads to onDestroy, which
 * releases the player held in mp.
 */
package com.galvinix.gatewaymobile.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.galvinix.gatewaymobile.global.Util;

public class QuickSirenService extends Service {

    /**
     * Null when no sound was started or after release; onDestroy uses that to skip cleanup.
     */
    private MediaPlayer mp;

    @Override
    public void onCreate() {
        super.onCreate();

        // On Oreo and later the foreground notification is already posted at creation.
        if(Util.isOreo()) {
            initNotification();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent, as when the system restarts a sticky service, returns without
        // notification or sound.
        if(intent == null){
            return START_STICKY_COMPATIBILITY;
        }

        initNotification();

        initAndStartSound();

        Handler handler = new Handler(Looper.getMainLooper());
        // stopSelf without an id stops the service even if newer starts arrived, and the resulting
        // onDestroy stops the looping sound.
        handler.postDelayed(this::stopSelf ,3000);

        return START_STICKY;
    }


    private void initNotification(){

        String channelId = "QuickSirenService";


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        if (Util.isOreo()) {

            String _channelName = "Crow";

            // Create the channel for the notification
            NotificationChannel mChannel =
                    new NotificationChannel(channelId, _channelName, NotificationManager.IMPORTANCE_DEFAULT);


            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
        }


        int pendingMode = PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, pendingMode);


        Notification notification = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(getString(R.string.alarm_is_active))
                .setSmallIcon(R.drawable.ic_crow_white)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.red))
                .setFullScreenIntent(pendingIntent, true)

                .build();


        // The notification id is always 1, so repeated starts replace one notification; the
        // full-screen intent opens MainActivity.
        startForeground(1, notification);

    }

    private void initAndStartSound() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int ringerMode = AudioManager.RINGER_MODE_NORMAL;

        if (am != null) {
            ringerMode = am.getRingerMode();
        }
        // In silent or vibrate mode no player is created and the service stays quiet; without an
        // AudioManager, normal mode is assumed.
        if (ringerMode != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        mp = new MediaPlayer();
        mp.setAudioStreamType(AudioManager.STREAM_RING);


        if(am != null) {
            mp.setVolume(am.getStreamVolume(AudioManager.STREAM_RING), am.getStreamVolume(AudioManager.STREAM_RING));
        }

        Uri notification = Uri.parse("android.resource://" + GatewayMobile.currentPackage + "/" + R.raw.siren);


        // With looping on, the sound only ends when onDestroy stops the player.
        mp.setLooping(true);


        try {
            mp.setDataSource(this, notification);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            // On any failure the player is released and cleared, so onDestroy does not touch it.
            e.printStackTrace();
            mp.stop();
            mp.release();
            mp = null;
        }


    }

    @Override
    public void onDestroy() {

        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind.
        return null;
    }
}
