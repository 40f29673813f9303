/*
 * Feeds data messages to PushNotificationService as Firebase would and checks what follows. An
 * alarm message posts a notification that opens MainActivity, saves the panel name, and plays the
 * siren unless the siren is disabled in preferences. A disarm event finishes a running
 * AlarmActivity, posts its message, and lets MainActivity redraw the area from the server state.
 * Sounds are captured by a media info provider that logs each data source the media player is
 * given.
 */
package com.galvinix.gatewaymobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;


import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.AlarmActivity;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Push messages as Firebase hands them to the app's PushNotificationService: the alarm's
 * notification and siren, and a disarm that stops the alarm and redraws the area in MainActivity.
 */
public class PushNotificationServiceTest extends MainActivityTestBase {

    /**
     * Each data source the media player opens is appended here by the provider in recordSounds();
     * the copy-on-write list lets the provider add while the test reads.
     */
    private final List<DataSource> sounds = new CopyOnWriteArrayList<>();

    /** Delivers a data message to the app's messaging service, as Firebase does. */
    private static void push(Map<String, String> data) {
        // A new service instance handles each message; idling the main looper afterwards runs work
        // the service posted before the caller asserts.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com").setData(data).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private void recordSounds() {
        // Logs the source and reports it as 1000 ms long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    @Test
    public void alarmPushNotifiesWithTheSirenUnlessTheSirenIsDisabled() {
        start();
        recordSounds();
        // The text before the colon, "Home", is what gets saved as panelNameAlarm.
        push(Map.of("msg_type", "2", "category", "AlarmNotificationCategory", "message", "Home: Burglary alarm"));

        assertEquals(1, notifications().size());
        Notification alarm = notifications().get(0);
        assertEquals(activity.getString(R.string.alarm_is_active), alarm.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(alarm.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("Home", GlobalMethods.getStringInPreference("panelNameAlarm", ""));
        Uri siren = Uri.parse("android.resource://" + activity.getPackageName() + "/" + R.raw.siren);
        assertEquals(List.of(DataSource.toDataSource(activity, siren)), sounds);

        // "Disable siren" (system settings) keeps the next alarm silent.
        GlobalMethods.setBooleanInPreference(activity, "disableSiren", true);
        push(Map.of("msg_type", "2", "category", "AlarmNotificationCategory", "message", "Home: Fire alarm"));
        // The second alarm still posts a notification, but the sound list stays at one.
        assertEquals(2, notifications().size());
        assertEquals(1, sounds.size());
    }

    @Test
    public void disarmPushStopsTheAlarmAndRedrawsTheArea() {
        // Writes to server.state are made under its lock.
        synchronized (server.state) {
            server.state.panel(1).area(1).addProperty("state", "armed");
        }
        signIn();
        // The area must first show as armed, so the later change to disarmed is visible.
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.arm_title)));
        // An AlarmActivity is built directly, so there is a running alarm screen for the disarm
        // push to close.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(activity, AlarmActivity.class)).setup().get();

        // Disarmed at the keypad: the panel's push tells the app.
        synchronized (server.state) {
            // The server data is set to disarmed before the push, so the area redraw that follows
            // reads the new state.
            server.state.panel(1).area(1).addProperty("state", "disarmed");
        }
        push(Map.of("event_code", "1401", "area", "1", "message", "Home: Disarmed"));
        assertTrue(alarm.isFinishing());
        // This is the only notification in the test, so it is read at index 0.
        assertEquals("Home: Disarmed", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.disarmed_title)));
    }
}
