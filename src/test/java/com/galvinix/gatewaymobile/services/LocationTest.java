/*
 * Checks that a location reading reaches the server, filed under the push token, along three
 * routes: a push data message asking for the location, the same while the device is in idle mode,
 * and the debug screen's request button. A @Before step stores the token in the tokens preferences
 * and grants location permissions; each test then triggers a request, feeds a GPS reading through
 * the location manager's shadow, and polls the server's state until a list appears for the token.
 */
package com.galvinix.gatewaymobile.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.galvinix.gatewaymobile.fragments.FragmentDebug;
import com.google.gson.JsonObject;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The phone's location, sent to the location server under the phone's push token
 * (LocationReceiver, or SendLocationService when it can't go at once): on the server's request
 * by push, and from the hidden debug screen.
 */
public class LocationTest extends MainActivityTestBase {

    /**
     * The token the server files locations under; the debug screen also shows it.
     */
    private static final String TOKEN = "push-token-1";

    /** The phone keeps its push token from an earlier start, and lets the app use its location. */
    @Before
    public void phoneWithLocation() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the token is stored before the app starts.
        app.getSharedPreferences("tokens", Context.MODE_PRIVATE).edit().putString("FCM_TOKEN", TOKEN).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone's GPS finds where it is, as seen by that context's location manager. */
    private static Location fix(Context context, double latitude, double longitude) {
        // Builds a GPS reading timed now, hands it to that context's location manager shadow, and
        // runs the main looper so location listeners receive it before this returns.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    /** Firebase hands the server's location request to the app's messaging service. */
    private static PushNotificationService locationRequest() {
        // The service is created through Robolectric and given a data message with
        // location_request set; it is returned so the reading goes to the location manager seen
        // from its context.
        PushNotificationService service = Robolectric.buildService(PushNotificationService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .setData(Map.of("location_request", "1")).build());
        return service;
    }

    private List<JsonObject> received() {
        // Reads under the server state's lock; the result is null until the server has received
        // anything for the token.
        synchronized (server.state) {
            return server.state.locations.get(TOKEN);
        }
    }

    @Test
    public void aLocationRequestByPushSendsTheFixToTheLocationServer() {
        start();
        fix(locationRequest(), 32.0853, 34.7818);
        waitFor(() -> received() != null);
        JsonObject sent = received().get(0);
        // The sent JSON carries the coordinates as mLatitudeDegrees and mLongitudeDegrees,
        // compared to within 1e-9.
        assertEquals(32.0853, sent.get("mLatitudeDegrees").getAsDouble(), 1e-9);
        assertEquals(34.7818, sent.get("mLongitudeDegrees").getAsDouble(), 1e-9);
    }

    @Test
    public void whileThePhoneIdlesTheFixGoesOutAsAScheduledTask() {
        start();
        PowerManager power = (PowerManager) RuntimeEnvironment.getApplication().getSystemService(Context.POWER_SERVICE);
        // Idle mode makes the reading go out as a scheduled task rather than at once.
        shadowOf(power).setIsDeviceIdleMode(true);
        fix(locationRequest(), 31.7683, 35.2137);
        waitFor(() -> received() != null);
        assertEquals(31.7683, received().get(0).get("mLatitudeDegrees").getAsDouble(), 1e-9);
    }

    @Test
    public void debugScreenShowsTheTokenAndTheTimeOfTheLastFix() {
        signIn();
        click(R.id.ibRightMenu);
        waitFor(() -> activity.findViewById(R.id.llDebug) != null && activity.findViewById(R.id.llDebug).isShown());
        // Five taps on the debug item open the hidden debug screen.
        for (int tap = 0; tap < 5; tap++) click(R.id.llDebug);
        waitFor(() -> screen("fragmentDebug") instanceof FragmentDebug);
        assertEquals(activity.getString(R.string.debug_title), ((TextView) activity.findViewById(R.id.tvMainTitle)).getText().toString());
        assertEquals(TOKEN, ((TextView) activity.findViewById(R.id.tvGcmTokenValue)).getText().toString());

        click(R.id.btnRequestLocation);
        Location location = fix(activity, 32.0853, 34.7818);
        // The expected text is the reading's time in the yyyy-MM-dd HH:mm:ss pattern under the
        // default locale, so the screen must format it the same way.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime()));
        waitFor(() -> time.contentEquals(((TextView) activity.findViewById(R.id.tvLastDateLocationValue)).getText()));
        // The debug request must also reach the server, not only update the screen.
        waitFor(() -> received() != null);
    }
}
