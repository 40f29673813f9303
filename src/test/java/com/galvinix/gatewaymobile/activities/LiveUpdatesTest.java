/*
 * Follows panel events from the server to the alarm screen. Signing in opens the areas screen,
 * whose socket subscribes to panel 1, and server.report pushes events that either start
 * AlarmActivity or change an area's shown state. Robolectric only records started activities, so
 * AlarmActivity is built directly from the captured intent, and its private mediaPlayer field is
 * read by reflection to check the siren. Waits poll with waitFor until the expected state appears.
 */
package com.galvinix.gatewaymobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;


import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.network.WebSocketManager;
import com.galvinix.gatewaymobile.services.QuickSirenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The panel's events live on the app's web socket (WebSocketManager, opened by the areas screen),
 * and the alarm screen they open (AlarmActivity with its siren).
 */
public class LiveUpdatesTest extends MainActivityTestBase {

    /** Signs in and waits until the areas screen's socket has subscribed to the panel. */
    private void signInSubscribed() throws ReflectiveOperationException {
        signIn();
        // currentPanelId is private, so it is read by reflection on the instance from
        // WebSocketManager.get(); the wait ends once it equals "1".
        Field panel = WebSocketManager.class.getDeclaredField("currentPanelId");
        panel.setAccessible(true);
        waitFor(() -> {
            try {
                return "1".equals(panel.get(WebSocketManager.get()));
            } catch (IllegalAccessException e) {
                // Wrapping the checked exception lets the lambda return a boolean while any access
                // failure still fails the test.
                throw new AssertionError(e);
            }
        });
    }

    /** The next activity the app started of that class, or null. */
    private static Intent started(Class<?> type) {
        Intent intent;
        // Pops recorded activity starts until one of the class matches; others, including intents
        // with no explicit component, are thrown away.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) return intent;
        }
        return null;
    }

    private static MediaPlayer siren(AlarmActivity alarm) throws ReflectiveOperationException {
        Field player = AlarmActivity.class.getDeclaredField("mediaPlayer");
        player.setAccessible(true);
        // The field is null once AlarmActivity has released its player, which the tests use as the
        // sign that the siren stopped.
        return (MediaPlayer) player.get(alarm);
    }

    @Test
    public void panicAlarmOpensTheAlarmWithItsSirenUntilThePanelRestores() throws ReflectiveOperationException {
        signInSubscribed();
        // Reports an event on panel 1 with code 1120 and the text "Panic alarm".
        server.report(1, 1120, "Panic alarm", 1, null);
        // A one-element array lets the lambda below store the intent it finds, since a lambda
        // can't assign a local variable.
        Intent[] alarmIntent = new Intent[1];
        waitFor(() -> (alarmIntent[0] = started(AlarmActivity.class)) != null);

        // setup() runs the activity up to resumed; the siren service it starts is the next service
        // recorded.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, alarmIntent[0]).setup().get();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(QuickSirenService.class.getName(), service.getComponent().getClassName());
        // Idling runs the posted work that starts playback; ShadowMediaPlayer reports the
        // one-second clip set by the base class's media info provider.
        shadowOf(Looper.getMainLooper()).idle();
        MediaPlayer player = siren(alarm);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        Uri sirenUri = Uri.parse("android.resource://" + alarm.getPackageName() + "/" + R.raw.siren);
        // The player's source must be the raw siren resource, compared as a DataSource built the
        // same way from its android.resource URI.
        assertEquals(DataSource.toDataSource(alarm, sirenUri), shadowOf(player).getDataSource());

        // The panel's restore (3120) stops the siren and closes the alarm.
        server.report(1, 3120, "Panic alarm restored", 1, null);
        waitFor(alarm::isFinishing);
        assertNull(siren(alarm));
    }

    @Test
    public void alarmClosesOnItsButtonOrByItselfAfterFiveSeconds() throws ReflectiveOperationException {
        // Only the message extra is passed, so no sign-in or server takes part.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class).putExtra("message", "Home: panic");
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Home: panic", ((TextView) alarm.findViewById(R.id.tvAlarmMsg)).getText().toString());
        assertTrue(siren(alarm).isPlaying());
        alarm.findViewById(R.id.btnOk).performClick();
        // The button finishes the activity and releases the player at once, without the looper
        // having to run.
        assertTrue(alarm.isFinishing());
        assertNull(siren(alarm));

        AlarmActivity unanswered = Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
        // After 4900 ms the player is still held; 200 ms more makes 5100, past five seconds, and
        // the alarm finishes by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNotNull(siren(unanswered));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(unanswered.isFinishing());
    }

    @Test
    public void anAreaArmedAtTheKeypadShowsArmed() throws ReflectiveOperationException {
        signInSubscribed();
        // Waiting for disarmed first makes the later change a real transition, not the state shown
        // from the start.
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.disarmed_title)));
        // The server's state is changed under its own lock before the 3401 report, so the server
        // already holds armed when the report arrives.
        synchronized (server.state) {
            server.state.panel(1).area(1).addProperty("state", "armed");
        }
        server.report(1, 3401, "Armed", 1, null);
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.arm_title)));
    }
}
