/*
 * Drives MainActivity under Robolectric through what it does outside its screens. Each test first
 * sets up device or config state, then starts or signs in through the base class, then checks
 * dialogs, started intents and services, toasts or stored preferences. The helpers feed Remote
 * Config defaults, drain the application's queue of started services and switch location on. The
 * chain controller.pause().stop().restart().start().resume() plays the user leaving and coming
 * back, which is how the tests see what the app does on return.
 */
package com.galvinix.gatewaymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.services.BackgroundLocationService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * What MainActivity does around the screens as it starts and runs: the force-update check, the
 * location and notification prompts with the background location service, the toasts of the
 * server's error broadcasts, and the phone's power state.
 */
public class AppShellTest extends MainActivityTestBase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets Firebase Remote Config answer with these values, and waits until it does. */
    private void remoteConfig(Map<String, Object> values) {
        // setDefaultsAsync returns a Task. The loop calls idle() on each pass so work posted to
        // the main looper can run, and it gives up after 10 seconds, where the assertion fails the
        // test if the Task never completed or failed.
        Task<Void> set = FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        long end = System.currentTimeMillis() + 10_000;
        while (!set.isComplete() && System.currentTimeMillis() < end) idle();
        assertTrue(set.isSuccessful());
    }

    /** The next service the app started of that class, or null. */
    private static Intent startedService(Class<?> type) {
        Intent intent;
        // getNextStartedService pops intents off the shadow application's queue. Intents of other
        // classes are thrown away on the way, the one returned won't be seen by a later call, and
        // an empty queue ends the loop with null.
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    private void locationOn() {
        // Both the overall location switch and the GPS provider are turned on, so the app sees
        // location as available whichever of the two it checks.
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @Test
    public void anUpdateTheRemoteConfigRequiresCannotBeSkipped() {
        // Remote Config's getters return defaults when nothing has been fetched, so these values
        // reach the app's force-update check as it starts, with the required flag set and the
        // version given as 9.9.
        remoteConfig(Map.of("force_update_required", true, "force_update_current_version", "9.9",
                "force_update_store_url", "https://store.example/gateway-mobile"));
        try {
            start();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.force_app_update_content),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // A dialog that can't be cancelled can't be dismissed with back or an outside tap, so
            // the user must choose a button.
            assertFalse(shadowOf(dialog).isCancelable());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The positive button's store intent is read back from the activity's queue of started
            // activities; it must be ACTION_VIEW on the configured store URL.
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://store.example/gateway-mobile", store.getDataString());

            // Back from the store without updating: asked again, and "No thanks" closes the app.
            controller.pause().stop().restart().start().resume();
            AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
            // A different dialog instance, not the first one shown again, shows that the check ran
            // anew when the activity resumed.
            assertTrue(again != dialog && again.isShowing());
            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
            assertTrue(activity.isFinishing());
        } finally {
            // Resetting in finally clears the force-update values even when an assertion above
            // fails.
            remoteConfig(Collections.emptyMap());
        }
    }

    @Test
    public void withoutLocationTheAppAsksForItThenStartsTheBackgroundLocation() {
        // Location services are on but no permission is granted, so after sign-in the app shows
        // its own preview dialog, found here by its remind-in-3-months button.
        locationOn();
        signIn();
        Dialog preview = dialogWith(R.id.btnRemindIn3Month);
        assertNotNull(preview);
        assertEquals(String.format(activity.getString(R.string.preview_location_permission_title), activity.getString(R.string.app_name)),
                ((TextView) preview.findViewById(R.id.title)).getText().toString());

        preview.findViewById(R.id.btnNext).performClick();
        idle();
        // The shadow records the permission request instead of showing Android's dialog, so the
        // test checks that fine location was among the permissions asked for.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertFalse(preview.isShowing());

        // Granted in Android's dialog; the app starts the background location as it comes back.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // This call drains every service started so far and asserts none was the background
        // location service, so the check after the restart sees only a start made on return.
        assertEquals(null, startedService(BackgroundLocationService.class));
        controller.pause().stop().restart().start().resume();
        assertNotNull(startedService(BackgroundLocationService.class));
    }

    @Test
    public void withNotificationsOffTheAppAsksToTurnThemOn() {
        locationOn();
        // Location is granted up front and notifications are disabled on the NotificationManager
        // shadow. The background service therefore starts at sign-in, and the prompt found by the
        // same button ids is the notification one.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        signIn();
        assertNotNull(startedService(BackgroundLocationService.class));
        Dialog prompt = dialogWith(R.id.btnRemindIn3Month);
        assertEquals(activity.getString(R.string.notif_turn_on_dlg_title), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        prompt.findViewById(R.id.btnNext).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Next opens the system page of the app's notification settings, naming the app through
        // the package extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));
        assertFalse(prompt.isShowing());
    }

    @Test
    public void serverErrorsAreToldInToasts() {
        start();
        // Each row pairs an action suffix with the string the app must toast for it. The broadcast
        // action is the package name followed by the suffix.
        String[][] told = {{".server.forbidden", activity.getString(R.string.server_forbidden_error)},
                {".server.request.timeout", activity.getString(R.string.server_request_timeout_error)},
                {".internet.server.error", activity.getString(R.string.internet_server_error)}};
        for (String[] error : told) {
            // The broadcast goes through the application, and idle() lets the registered receiver
            // run before the latest toast is read.
            app().sendBroadcast(new Intent(activity.getPackageName() + error[0]));
            idle();
            assertEquals(error[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void thePhonesShutdownAndBootAreKept() {
        start();
        app().sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        idle();
        // The default of 5 is neither expected value, so the reads prove the preference was
        // written: shutdown stores -1 and boot completed stores 0.
        assertEquals(-1, GlobalMethods.getIntInPreference("mobilePowerStatus", 5));
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(0, GlobalMethods.getIntInPreference("mobilePowerStatus", 5));
    }
}
