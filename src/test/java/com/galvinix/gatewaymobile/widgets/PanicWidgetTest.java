/*
 * Tests the home-screen panic widget under Robolectric, driving it the way a user would.
 * placeWidget puts one widget on the home screen with nobody signed in. The helpers then walk the
 * settings wizard (configure), click the rendered button (tap) and run the service that the click
 * asked Android to start (runStartedService). Assertions read the widget's rendered views, the
 * stored preferences and server.state, whose fields are touched under its own monitor. forgetPanic
 * clears the process-wide panic flag after each test so the next one starts with none.
 */
package com.galvinix.gatewaymobile.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.PanicWidgetActivity;
import com.galvinix.gatewaymobile.activities.PanicWidgetSettingActivity;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.services.SendQuickPanicService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The home-screen panic widget: its settings wizard (account, panel, tap type), a tap sending a
 * panic with the phone's location through SendQuickPanicService, with a refreshed token or a new
 * login when the stored one is refused, and the stand-alone widget activity.
 */
@Config(shadows = PanicWidgetTest.HomeScreen.class)
public class PanicWidgetTest extends AppTestBase {

    /**
     * The home screen's widget host: Robolectric's AppWidgetManager shadow shows updates sent by
     * widget id; the app sends them by provider, which the host hands to each of its widgets.
     */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds(provider) yields the ids created for that provider, here only the
            // one from placeWidget, so a provider-wide update from the app shows up in
            // getViewFor(widgetId).
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * The Robolectric application, used to read strings and to pop the activities and services the
     * app started.
     */
    private Application app;
    private ShadowAppWidgetManager widgets;
    /**
     * Set anew before each test, so every helper and assertion refers to the single widget placed
     * for that test.
     */
    private int widgetId;

    @Before
    public void placeWidget() {
        // Nobody signed in to the app in this process: the widget works with its own account.
        UserSession.getInstance().setCurrentUser(null);
        UserSession.getInstance().setCurrentPanel(null);
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates the given layout for a new id of PanicAppWidgetProvider, and that
        // id is what tap and widgetStatus look up.
        widgetId = widgets.createWidget(PanicAppWidgetProvider.class, R.layout.panic_appwidget_info);
    }

    /**
     * The panic the widget sent is noted process-wide (the app would sound its end): forgotten once
     * the widget's work is done (this runs before the base's end of test, whose wait then finds none).
     */
    @After
    public void forgetPanic() {
        // finishAppWork comes first, and the flag is reset only once it returns, matching the
        // order the javadoc above describes.
        finishAppWork();
        AreaModel.isPanicAlarm = 0;
    }

    /** Taps the widget's panic button on the home screen. */
    private void tap() {
        // getViewFor returns the views last applied for the id, so this clicks whatever button the
        // latest update rendered.
        widgets.getViewFor(widgetId).findViewById(R.id.ibSendPanic).performClick();
        idle();
    }

    private String widgetStatus() {
        // Reads the status line from the latest views, for example the sending, success, failed or
        // panic_title strings the tests compare against.
        return ((TextView) widgets.getViewFor(widgetId).findViewById(R.id.tvQuickPanicStatus)).getText().toString();
    }

    /** Runs the settings wizard as the user does: account, the panel with the id, the tap type. */
    private PanicWidgetSettingActivity configure(String password, int panelId, boolean singleTap) {
        ActivityController<PanicWidgetSettingActivity> controller = Robolectric.buildActivity(PanicWidgetSettingActivity.class).setup();
        PanicWidgetSettingActivity settings = controller.get();
        ((EditText) settings.findViewById(R.id.etUserAccount)).setText("user@example.com");
        ((EditText) settings.findViewById(R.id.etPasswordAccount)).setText(password);
        settings.findViewById(R.id.btnOk).performClick();
        // Any password other than "secret123" stops after the first OK, because the panel list
        // only comes after a good login; the wrong-password test passes "wrong-password" and
        // inspects the account page itself.
        if (!password.equals("secret123")) return settings;
        // The login answer arrives later, and lvPanels stays null until the wizard has moved to
        // the panel page and filled its list.
        waitFor(() -> settings.findViewById(R.id.lvPanels) != null
                && ((ListView) settings.findViewById(R.id.lvPanels)).getAdapter().getCount() > 0);
        ListView panels = settings.findViewById(R.id.lvPanels);
        // Clicks every row whose PanelModel id equals panelId. If none match, no panel is picked;
        // if several match, each one is clicked.
        for (int i = 0; i < panels.getAdapter().getCount(); i++) {
            if (((PanelModel) panels.getAdapter().getItem(i)).getId() == panelId) shadowOf(panels).performItemClick(i);
        }
        settings.findViewById(R.id.btnOk).performClick();
        // The second OK leads to the tap-type page, so this waits until its radio group is on
        // screen.
        waitFor(() -> settings.findViewById(R.id.rgSingleTaps).isShown());
        ((RadioGroup) settings.findViewById(R.id.rgSingleTaps)).check(singleTap ? R.id.rbSingleTap : R.id.rbMultiTaps);
        settings.findViewById(R.id.btnOk).performClick();
        // The last OK saves the settings and finishes the activity, possibly after more background
        // work, hence the wait.
        waitFor(settings::isFinishing);
        // Android takes a finished activity down.
        controller.pause().stop().destroy();
        return settings;
    }

    /** Android starts the service the widget asked for; the panic goes out from its start. */
    private void runStartedService() {
        // getNextStartedService removes the intent it returns, so a later call sees only services
        // started afterwards.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("The widget started no service", started);
        assertEquals(SendQuickPanicService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so this builds the service with that same
        // intent and calls onStartCommand with flags 0 and startId 1.
        Robolectric.buildService(SendQuickPanicService.class, started).create().startCommand(0, 1);
    }

    /** The phone knows where it is (location allowed, a GPS fix). */
    private void phoneAt(double latitude, double longitude) {
        // The fix is set before the tap, so the service finds one already known; the multi-tap
        // test instead supplies it only when asked.
        shadowOf(gpsOn()).simulateLocation(gpsFix(latitude, longitude));
    }

    private JsonObject panicPoint() {
        // Stays null until the server accepts a panic for panel 1, which the failure test relies
        // on.
        synchronized (server.state) {
            return server.state.panel(1).lastPanicPoint;
        }
    }

    @Test
    public void settingsWizardLogsInThenStoresThePanelAndTapType() {
        PanicWidgetSettingActivity settings = configure("secret123", 1, true);
        // The wizard finishing means the third page was reached and saved.
        assertTrue(settings.isFinishing());
        assertEquals("user@example.com", GlobalMethods.getStringInPreference("panicAccountUser", "-1"));
        // The password is kept in the secured store, not in plain preferences.
        assertEquals("secret123", EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.get());
        assertEquals("-1", GlobalMethods.getStringInPreference("panicAccountPass", "-1"));
        // The access token is kept with its "Bearer " prefix, ready to send as a header, while the
        // refresh token is stored bare.
        assertTrue(GlobalMethods.getStringInPreference("header_panic", "-1").startsWith("Bearer at-"));
        assertTrue(GlobalMethods.getStringInPreference("header_refresh_panic", "-1").startsWith("rt-"));
        assertEquals(1, GlobalMethods.getIntInPreference("panicPanelId", -1));
        synchronized (server.state) {
            // The remote access password is copied from panel 1's info on the server, not typed by
            // the user.
            assertEquals(server.state.panel(1).info.get("remote_access_password").getAsString(),
                    GlobalMethods.getStringInPreference("panicRemotePass", "-1"));
        }
        assertEquals("1234", GlobalMethods.getStringInPreference("panicUserCode", "-1"));
        assertEquals(1, GlobalMethods.getIntInPreference("panicClickType", -1));
    }

    @Test
    public void settingsWizardRefusesAWrongPassword() {
        // A refused login leaves the wizard on its first page; configure returns at once for this
        // password.
        PanicWidgetSettingActivity settings = configure("wrong-password", 1, true);
        // The error toast is shown only after the server's answer, so the test waits for it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.action_error), ShadowToast.getTextOfLatestToast());
        assertFalse(settings.isFinishing());
        assertNotNull("Still on the account page", settings.findViewById(R.id.etUserAccount));
        assertNull(settings.findViewById(R.id.lvPanels));
        // "-1" is the default passed in, so seeing it means no access token was stored.
        assertEquals("-1", GlobalMethods.getStringInPreference("header_panic", "-1"));
    }

    @Test
    public void tapOnAnUnsetWidgetOpensItsSettings() {
        // With no settings stored, the tap opens the wizard instead of starting a service.
        tap();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PanicWidgetSettingActivity.class.getName(), opened.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void singleTapSendsPanicWithThePhonesLocation() {
        configure("secret123", 1, true);
        phoneAt(32.08, 34.78);
        tap();
        // Status and progress bar change at the tap, before the service has run.
        assertEquals(app.getString(R.string.sending), widgetStatus());
        assertEquals(View.VISIBLE, widgets.getViewFor(widgetId).findViewById(R.id.pbQuickPanic).getVisibility());
        runStartedService();
        waitFor(() -> widgetStatus().equals(app.getString(R.string.success)));
        // The point the server recorded carries the simulated fix; 1e-6 allows for double rounding
        // along the way.
        assertEquals(32.08, panicPoint().get("latitude").getAsDouble(), 1e-6);
        assertEquals(34.78, panicPoint().get("longitude").getAsDouble(), 1e-6);
        synchronized (server.state) {
            assertTrue(server.state.panel(1).troubles.get("panic_alarm").getAsBoolean());
        }
        // Two seconds after success the status returns to the widget's normal title.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(app.getString(R.string.panic_title), widgetStatus());
    }

    /** No fix cached: the one the service asks for goes with the panic. */
    @Test
    public void multiTapSendsOnlyOnTheThirdTapWithinTwoSecondsWithTheFixAskedFor() {
        configure("secret123", 1, false);
        // Location is allowed but no fix is set, so the service must ask for one.
        gpsOn();
        // Two taps are one short of three, so nothing starts.
        tap();
        tap();
        assertNull(shadowOf(app).getNextStartedService());
        // The window closes: the count starts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap();
        tap();
        assertNull(shadowOf(app).getNextStartedService());
        // The third tap within the new window starts the service, and the status shows sending at
        // once.
        tap();
        assertEquals(app.getString(R.string.sending), widgetStatus());
        runStartedService();
        // Answers the location request the service made, and this fix is the one that goes with
        // the panic.
        fixOnRequest(31.7683, 35.2137);
        waitFor(() -> widgetStatus().equals(app.getString(R.string.success)));
        assertEquals(31.7683, panicPoint().get("latitude").getAsDouble(), 1e-6);
        assertEquals(35.2137, panicPoint().get("longitude").getAsDouble(), 1e-6);
    }

    @Test
    public void refusedTokenIsRefreshedThenThePanicSent() {
        configure("secret123", 1, true);
        String header = GlobalMethods.getStringInPreference("header_panic", "-1");
        // The stored access token is refused from now on, while the refresh token still works.
        server.state.expireAccessTokens();
        tap();
        runStartedService();
        waitFor(() -> widgetStatus().equals(app.getString(R.string.success)));
        assertNotNull(panicPoint());
        // A different header shows that the refreshed token was stored over the old one.
        assertFalse(header.equals(GlobalMethods.getStringInPreference("header_panic", "-1")));
    }

    @Test
    public void refusedRefreshLogsInAgainThenThePanicSent() {
        configure("secret123", 1, true);
        synchronized (server.state) {
            // Clearing every token also refuses the refresh, so the service must log in again with
            // the account the wizard stored.
            server.state.tokens.clear();
        }
        tap();
        runStartedService();
        waitFor(() -> widgetStatus().equals(app.getString(R.string.success)));
        assertNotNull(panicPoint());
        // The header comes from that new login.
        assertTrue(GlobalMethods.getStringInPreference("header_panic", "-1").startsWith("Bearer at-"));
    }

    @Test
    public void panicThePanelCannotTakeShowsFailed() {
        configure("secret123", 1, true);
        synchronized (server.state) {
            // The server is reachable but the panel is offline, so the panic is refused.
            server.state.panel(1).connected = false;
        }
        tap();
        runStartedService();
        waitFor(() -> widgetStatus().equals(app.getString(R.string.failed)));
        assertEquals(app.getString(R.string.action_error), ShadowToast.getTextOfLatestToast());
        // The refused panic leaves no point recorded.
        assertNull(panicPoint());
    }

    @Test
    public void widgetActivitySendsToTheSettingsUntilSetUp() {
        // Before setup the activity closes itself and opens the wizard.
        PanicWidgetActivity unset = Robolectric.buildActivity(PanicWidgetActivity.class).setup().get();
        assertTrue(unset.isFinishing());
        assertEquals(PanicWidgetSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        configure("secret123", 1, true);
        // Drops the activities queued while configure ran, so the assertion below sees only what
        // the second activity starts.
        shadowOf(app).clearNextStartedActivities();
        PanicWidgetActivity set = Robolectric.buildActivity(PanicWidgetActivity.class).setup().get();
        assertFalse(set.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
