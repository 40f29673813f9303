package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.server.CloudState;

/**
 * The area control screen (FragmentMainAreas with a FragmentArea page per area): the areas and
 * their state, arm with its exit delay, stay, disarm with the user code, force-arm of an area that
 * is not ready, and panic; a panel whose link to the cloud dropped, reconnected by the app.
 */
public class FragmentAreaTest extends MainActivityTestBase {

    private String serverState(int areaId) {
        synchronized (server.state) {
            return server.state.panel(1).area(areaId).get("state").getAsString();
        }
    }

    /** Holds the button down until its progress ring is full, then lets go. */
    private void hold(View button) {
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        button.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
    }

    private void signInToAreas() {
        signIn();
        waitFor(() -> areaPage(1) != null && areaPage(2) != null && !areaStateShown(1).isEmpty());
    }

    @Test
    public void areasWithTheirStateThenArmWithExitDelay() {
        synchronized (server.state) {
            server.state.panel(1).area(1).addProperty("exit_delay", 2);
        }
        signInToAreas();
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.disarmed_title)));
        assertTrue(shows(activity.findViewById(R.id.tlAreaNames), "House"));
        assertTrue(shows(activity.findViewById(R.id.tlAreaNames), "Garage"));
        assertEquals(View.GONE, areaPage(1).findViewById(R.id.ivArmAlert).getVisibility());
        assertEquals("Garage is not ready: a zone is open", View.VISIBLE, areaPage(2).findViewById(R.id.ivArmAlert).getVisibility());

        hold(areaPage(1).findViewById(R.id.frArm));
        String counting = activity.getString(R.string.arm_progress1);
        waitFor(() -> areaStateShown(1).startsWith(counting));
        assertEquals("arm in progress", serverState(1));
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.arm_title)));
        assertEquals("armed", serverState(1));
    }

    @Test
    public void stayArmWithItsExitDelay() {
        synchronized (server.state) {
            server.state.panel(1).area(1).addProperty("stay_exit_delay", 1);
        }
        signInToAreas();
        hold(areaPage(1).findViewById(R.id.frStayArm));
        String counting = activity.getString(R.string.stay_armed_progress1);
        waitFor(() -> areaStateShown(1).startsWith(counting));
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.stay_arm_title)));
        assertEquals("stay_armed", serverState(1));
    }

    @Test
    public void anArmedAreaShowsItsStateInRed() {
        synchronized (server.state) {
            server.state.panel(1).area(1).addProperty("state", "armed");
        }
        signInToAreas();
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.arm_title)));
        TextView state = areaPage(1).findViewById(R.id.tvAreaState);
        assertEquals(activity.getColor(R.color.redState), state.getCurrentTextColor());
    }

    /** Types the code into the user code dialog that the disarm button opens. */
    private void disarmWith(String code) {
        areaPage(1).findViewById(R.id.frDisarm).performClick();
        Dialog dialog = dialogWith(R.id.passcodeInput);
        ((EditText) dialog.findViewById(R.id.passcodeInput)).setText(code);
        dialog.findViewById(R.id.btnOkay).performClick();
        idle();
    }

    @Test
    public void disarmWithTheUserCodeAfterAWrongOne() {
        synchronized (server.state) {
            server.state.panel(1).area(1).addProperty("state", "armed");
        }
        signInToAreas();
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.arm_title)));

        // A wrong code: the panel refuses it and the app asks for the code and remote password.
        disarmWith("9999");
        waitFor(() -> dialogWith(R.id.etRemotePass) != null);
        assertEquals(activity.getString(R.string.invalid_usercode), ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        dialogWith(R.id.etRemotePass).findViewById(R.id.btnNegative).performClick();
        idle();
        assertEquals(activity.getString(R.string.arm_title), areaStateShown(1));
        assertEquals("armed", serverState(1));

        // Wrong again, then the right code in the app's prompt.
        disarmWith("9999");
        waitFor(() -> dialogWith(R.id.etRemotePass) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog prompt = dialogWith(R.id.etRemotePass);
        ((EditText) prompt.findViewById(R.id.etUserCode)).setText("1234");
        prompt.findViewById(R.id.btnPositive).performClick();
        waitFor(() -> areaStateShown(1).equals(activity.getString(R.string.disarmed_title)));
        assertEquals("disarmed", serverState(1));
    }

    @Test
    public void forceArmAnAreaThatIsNotReady() {
        signInToAreas();
        hold(areaPage(2).findViewById(R.id.frArm));
        // The force-arm popup lists why the area is not ready.
        waitFor(() -> drawer.isDrawerOpen(android.view.Gravity.START) && activity.findViewById(R.id.btnForceArm).isShown()
                && activity.findViewById(R.id.btnForceArm).isEnabled());
        waitFor(() -> shows(activity.findViewById(R.id.lvAreaTroubles), "Garage door:Open"));
        assertEquals("disarmed", serverState(2));
        click(R.id.btnForceArm);
        waitFor(() -> areaStateShown(2).equals(activity.getString(R.string.arm_title)));
        assertEquals("armed", serverState(2));
        synchronized (server.state) {
            assertTrue(server.state.panel(1).zone(4).get("bypass").getAsBoolean());
        }
    }

    /** No fix cached on the phone: the one the app asks for goes with the panic. */
    @Test
    public void panicWithTheFixAskedFor() {
        gpsOn();
        signInToAreas();
        hold(areaPage(1).findViewById(R.id.frPanic));
        fixOnRequest(32.0853, 34.7818);
        // The panic button blinks while the panel is in panic.
        waitFor(() -> areaPage(1) != null && areaPage(1).findViewById(R.id.frPanic).getAnimation() != null);
        synchronized (server.state) {
            assertTrue(server.state.panel(1).troubles.get("panic_alarm").getAsBoolean());
            assertEquals(32.0853, server.state.panel(1).lastPanicPoint.get("latitude").getAsDouble(), 1e-6);
            assertEquals(34.7818, server.state.panel(1).lastPanicPoint.get("longitude").getAsDouble(), 1e-6);
        }
    }

    /**
     * Signs in with area 1 armed; the kitchen sensor's newer reading (27.9 °C) reaches the cloud,
     * then the panel's link to the cloud drops (and, offline, the panel leaves the network too),
     * and the user disarms: the panel can't answer, the server says 502.
     */
    private void disarmAfterTheLinkDropped(boolean offline) {
        synchronized (server.state) {
            server.state.panel(1).area(1).addProperty("state", "armed");
        }
        signInToAreas();
        waitFor(() -> shows(activity.findViewById(R.id.pagerLatestMeasure), "21.5°C"));
        synchronized (server.state) {
            CloudState.Panel panel = server.state.panel(1);
            JsonObject reading = panel.readings.get(panel.readings.size() - 1).deepCopy();
            reading.addProperty("value", 2790);
            panel.readings.add(reading);
            panel.dropCloudLink();
            panel.online = !offline;
        }
        disarmWith("1234");
    }

    @Test
    public void thePanelsLinkDropsAndTheAppReconnectsByItself() {
        disarmAfterTheLinkDropped(false);
        // The app connects to the panel again, reads its configuration and reloads the screen.
        waitFor(() -> shows(activity.findViewById(R.id.pagerLatestMeasure), "27.9°C"));
        synchronized (server.state) {
            assertTrue(server.state.panel(1).connected);
            assertSame(server.state.panel(1), server.state.account("user@example.com").accessPanel);
        }
        assertEquals("armed", serverState(1));
    }

    @Test
    public void aPanelOffTheNetworkCantBeReconnected() {
        disarmAfterTheLinkDropped(true);
        // Each refused connect (502) starts the next one; the screen stays as it was.
        waitFor(() -> ShadowLog.getLogsForTag("connectToPanel").stream().filter(log -> "502".equals(log.msg)).count() >= 2);
        assertTrue(shows(activity.findViewById(R.id.pagerLatestMeasure), "21.5°C"));
        assertEquals(activity.getString(R.string.arm_title), areaStateShown(1));
        synchronized (server.state) {
            assertFalse(server.state.panel(1).connected);
        }
        assertEquals("armed", serverState(1));
    }
}
