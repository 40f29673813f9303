/*
 * Exercises the system settings screens and the GPS tracker screen by tapping views, then checks
 * toasts, preferences, broadcasts and the test server's panel 1. Tests prepare server.state before
 * opening the screens; every read or write of it is taken under its lock, and the helpers return
 * deep copies so assertions can run after the lock is released. openSysSettings opens the screen
 * and waits for the installer access text, which arrives after the screen itself. Changes to
 * report channels and emergency phones ask for a user code, which enterUserCode types in. The
 * location test swaps in the KnownPlace geocoder, drives the place search activity by hand and
 * feeds its result back to the main activity.
 */
package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.daimajia.swipe.SwipeLayout;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubs.server.CloudState;

/**
 * The system settings (main menu, FragmentSysSettings) and their screens: installer access, the
 * siren switch, the router restart, report channels (FragmentReportChannels), emergency phones
 * (FragmentEmergencyPhones), the panel connection reset, the panel's app users
 * (FragmentPanelUsers) and the panel location (FragmentMap); and the GPS trackers
 * (FragmentGpsTrackers) of the main menu.
 */
public class FragmentSysSettingsTest extends MainActivityTestBase {

    /** Signs in and opens the system settings, once their installer access has loaded. */
    private void openSysSettings() {
        // The main-menu helper takes care of sign-in and of opening the menu entry.
        openMainMenu(R.id.llSysSettings);
        // The access text fills in only after the server answers, and the tests read it straight
        // away, so an empty text means not ready yet.
        waitFor(() -> screen("fragmentSysSettings") != null && accessText().length() > 0);
    }

    /**
     * Read anew on each call, since the text changes after each toggle.
     */
    private String accessText() {
        return ((TextView) activity.findViewById(R.id.tvAccessManage)).getText().toString();
    }

    /**
     * All changes and checks in this class concern panel 1 of the server state; callers hold the
     * lock on server.state around it.
     */
    private CloudState.Panel home() {
        return server.state.panel(1);
    }

    /** Taps the position of the toggle switch (0 revokes installer access, 1 grants it). */
    private void toggle(int id, int position) {
        ((ViewGroup) activity.findViewById(id)).getChildAt(position).performClick();
        // Runs the posted work on the main looper before the test goes on.
        idle();
    }

    /** Types the user code into the prompt showing and taps OK. */
    private void enterUserCode(String code) {
        // The prompt may open only after earlier work has run, so it is waited for, then fetched
        // again to use it.
        waitFor(() -> dialogWith(R.id.passcodeInput) != null);
        Dialog prompt = dialogWith(R.id.passcodeInput);
        ((EditText) prompt.findViewById(R.id.passcodeInput)).setText(code);
        prompt.findViewById(R.id.btnOkay).performClick();
        // Lets the OK press's work start on the main looper before the caller's waits.
        idle();
    }

    /**
     * Formats a time the way the server writes it, in UTC with a seven-digit fraction and a Z
     * suffix; for example, 0 ms gives 1970-01-01T00:00:00.0000000Z.
     */
    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    @Test
    public void installerAccessShownGrantedAndRevoked() {
        synchronized (server.state) {
            // Sixty days ahead is 60 × 24 × 3 600 000 = 5 184 000 000 ms; the long literals keep
            // this above the int range without overflowing.
            home().maintenanceUntil = utc(System.currentTimeMillis() + 60L * 24 * 3600_000L);
        }
        openSysSettings();
        // More than 30 days left is shown as unlimited.
        assertEquals(activity.getString(R.string.unlimited_time), accessText());

        // Position 0 of the toggle revokes the access; the server then clears the end time.
        toggle(R.id.bTogAccessManage, 0);
        // The text changes only after the server answers, hence the wait.
        waitFor(() -> activity.getString(R.string.no_access).equals(accessText()));
        synchronized (server.state) {
            assertNull(home().maintenanceUntil);
        }

        // The server grants a day: what is left shows in days, hours and minutes.
        toggle(R.id.bTogAccessManage, 1);
        // Waits until the text has left no_access, which means the server's grant has loaded.
        waitFor(() -> !activity.getString(R.string.no_access).equals(accessText()));
        // A full day less the few moments that have passed shows as 0 days, 23 hours and 59
        // minutes, so the shown value rounds down and never reaches 24 hours.
        assertEquals(activity.getString(R.string.installer_access_expire, "0", "23", "59"), accessText());
    }

    @Test
    public void installerAccessReadsTheServersSevenDigitFraction() {
        // Seconds only; the test appends its own seven-digit fraction.
        SimpleDateFormat seconds = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        seconds.setTimeZone(TimeZone.getTimeZone("UTC"));
        // 10 h 30 s ahead, with a fraction of almost a second written in ten-millionths
        String until = seconds.format(new Date(System.currentTimeMillis() + 10 * 3600_000L + 30_000L)) + ".9999999Z";
        synchronized (server.state) {
            // The end time is set before the screen opens, so the first load reads it.
            home().maintenanceUntil = until;
        }
        openSysSettings();
        // The fraction has to be read as 0.9999999 s: the time left is then 10 h and about 31 s,
        // which shows as 0, 10, 0. Read as 9 999 999 ms, it would add about 2 h 47 min and show 12
        // hours.
        assertEquals(activity.getString(R.string.installer_access_expire, "0", "10", "0"), accessText());
    }

    @Test
    public void disableSiren() {
        openSysSettings();
        CheckBox siren = activity.findViewById(R.id.checkboxDisableSiren);
        assertFalse(siren.isChecked());
        // One tap stores the choice and also stops a sounding siren.
        siren.performClick();
        idle();
        // The choice is kept in the app's preferences under disableSiren.
        assertTrue(GlobalMethods.getBooleanInPreference(activity, "disableSiren", false));
        boolean stopSent = false;
        // Looks through every broadcast the application sent; the |= keeps the flag true once a
        // match is found.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            stopSent |= (GatewayMobile.currentPackage + ".stop.siren").equals(intent.getAction());
        }
        assertTrue(stopSent);
    }

    @Test
    public void restartRouter() {
        openSysSettings();
        // The router doesn't come back: after the restart the panel stays off the network.
        synchronized (server.state) {
            // Taking the panel offline before the restart means it never rejoins, which the second
            // restart below relies on.
            home().online = false;
        }
        click(R.id.llRestartRouter);
        // The restart asks for confirmation first; confirm() accepts it.
        confirm();
        waitFor(() -> activity.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state) {
            // After the first restart the server marks the panel as not connected.
            assertFalse(home().connected);
        }
        // A second restart, with the panel gone, is refused.
        click(R.id.llRestartRouter);
        confirm();
        // With the panel disconnected, the server refuses the second restart, and the failure
        // toast shows.
        waitFor(() -> activity.getString(R.string.restart_router_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void restartRouterHiddenWithoutCtoRights() {
        synchronized (server.state) {
            // The permission is removed before the settings open, so the screen is built without
            // it.
            JsonArray permissions = server.state.account("user@example.com").permissions;
            // Removing the JSON string value takes the right out of the account's permission
            // array.
            permissions.remove(new JsonPrimitive("management.ios_app_cto_rights"));
        }
        openSysSettings();
        assertFalse(activity.findViewById(R.id.llRestartRouter).isShown());
    }

    /**
     * Returns a deep copy of the channel with this id, taken under the lock, or null when no
     * channel has it.
     */
    private JsonObject channel(int id) {
        synchronized (server.state) {
            for (JsonObject channel : home().reportChannels) {
                if (channel.get("id").getAsInt() == id) return channel.deepCopy();
            }
        }
        return null;
    }

    @Test
    public void reportChannelsSwitchedOnAndEditedWithTheUserCode() {
        openSysSettings();
        click(R.id.llReportChannels);
        ListView channels = activity.findViewById(R.id.lvReportChannels);
        // A row showing the second channel's number means the list has loaded from the server.
        waitFor(() -> channels.isShown() && row(channels, "+15550002") != null);
        // The channel types show as text, so rows can be found by the words SMS and Voice.
        assertTrue(row(channels, "SMS") != null && row(channels, "Voice") != null);

        // A wrong user code is refused: the channel stays off, and no second prompt asks again.
        CompoundButton active = row(channels, "+15550002").findViewById(R.id.switchActive);
        // The second channel starts inactive on the server and in the list.
        assertFalse(active.isChecked());
        active.performClick();
        // 9999 is not the panel's user code, so the server refuses the change.
        enterUserCode("9999");
        waitFor(() -> activity.getString(R.string.edit_report_channel_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Lets pending work settle before the list is checked again.
        settle();
        // The row is looked up again because the list may rebuild its views; the switch must fall
        // back to off.
        waitFor(() -> !((CompoundButton) row(channels, "+15550002").findViewById(R.id.switchActive)).isChecked());
        // No prompt is left open after the refusal, so the user is not asked for the code twice.
        assertNull(dialogWith(R.id.passcodeInput));
        // The server's record stayed inactive too.
        assertFalse(channel(2).get("active").getAsBoolean());

        row(channels, "+15550002").findViewById(R.id.switchActive).performClick();
        // 1234 is the user code this server accepts, so the change goes through.
        enterUserCode("1234");
        waitFor(() -> channel(2).get("active").getAsBoolean());

        // The first channel gets a new number and reports by voice.
        waitFor(() -> row(channels, "+15550001") != null);
        // The edit button opens the dialog with the number field.
        row(channels, "+15550001").findViewById(R.id.ibEditReportChannel).performClick();
        Dialog edit = dialogWith(R.id.etPhoneNumber);
        ((EditText) edit.findViewById(R.id.etPhoneNumber)).setText("+15550003");
        ((ViewGroup) edit.findViewById(R.id.bTogReportChannelType)).getChildAt(1).performClick();
        // Saving the dialog also asks for the user code before the server is changed.
        edit.findViewById(R.id.btnPositiveRC).performClick();
        enterUserCode("1234");
        waitFor(() -> row(channels, "+15550003") != null);
        // The server holds the new number and the type chosen with the second toggle segment.
        assertEquals("+15550003", channel(1).get("destination").getAsString());
        assertEquals(4, channel(1).get("type").getAsInt());
    }

    /**
     * A deep copy of the phone array, taken under the lock.
     */
    private JsonArray serverPhones() {
        synchronized (server.state) {
            return home().emergencyPhones.getAsJsonArray("phone").deepCopy();
        }
    }

    @Test
    public void emergencyPhonesEditedAndDeleted() {
        openSysSettings();
        click(R.id.llEmergencyPhones);
        ListView phones = activity.findViewById(R.id.lvEmergencyPhones);
        waitFor(() -> phones.isShown() && row(phones, "+15550101") != null);

        // Tapping the row opens the edit dialog for that number.
        row(phones, "+15550101").findViewById(R.id.rlEmergencyPhoneRow).performClick();
        Dialog edit = dialogWith(R.id.etEmgPhoneNumber);
        ((EditText) edit.findViewById(R.id.etEmgPhoneNumber)).setText("+15550102");
        edit.findViewById(R.id.btnPositiveEP).performClick();
        enterUserCode("1234");
        waitFor(() -> row(phones, "+15550102") != null);
        // The array keeps its two slots; only the edited slot changed.
        assertEquals("[\"+15550100\",\"+15550102\"]", serverPhones().toString());

        row(phones, "+15550100").findViewById(R.id.btnDeleteEmgNumber).performClick();
        enterUserCode("1234");
        waitFor(() -> row(phones, "+15550100") == null);
        // Deleting the first number leaves an empty string in its slot rather than shrinking the
        // array, so the second number keeps its position.
        assertEquals("[\"\",\"+15550102\"]", serverPhones().toString());
    }

    @Test
    public void resetPanelConnection() {
        openSysSettings();
        click(R.id.llRstPnlConn);
        // A reset that the server accepted leaves no current panel and opens the panel drawer.
        waitFor(() -> UserSession.getInstance().getCurrentPanel() == null && drawer.isDrawerOpen(Gravity.END));
        // Only a reset the server answered leads back to the panel list, locked open.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_OPEN, drawer.getDrawerLockMode(Gravity.END));
    }

    @Test
    public void panelUsersListedAndOneDeleted() {
        openSysSettings();
        click(R.id.llPanelUsers);
        ListView users = activity.findViewById(R.id.lvPanelUsers);
        // The guest's row showing means the panel's user list has loaded.
        waitFor(() -> users.isShown() && row(users, "guest@example.com") != null);
        // The signed-in superuser can't delete themselves; the others can be deleted.
        assertFalse(((SwipeLayout) row(users, "user@example.com").findViewById(R.id.swipe)).isSwipeEnabled());
        // Swiping is enabled only on other users' rows, which is what exposes their delete button.
        assertTrue(((SwipeLayout) row(users, "guest@example.com").findViewById(R.id.swipe)).isSwipeEnabled());

        row(users, "guest@example.com").findViewById(R.id.btnDelete).performClick();
        // The guest's row is gone while the signed-in user's row remains.
        waitFor(() -> row(users, "guest@example.com") == null && row(users, "user@example.com") != null);
        synchronized (server.state) {
            // Deleting removes the guest account's link to the panel on the server.
            assertNull(server.state.link(server.state.account("guest@example.com"), home()));
        }
    }

    @Test
    public void gpsTrackersRenamedAndShownOnTheMap() {
        // The trackers screen is reached from the main menu, not from the system settings.
        openMainMenu(R.id.llGpsTrackers);
        ListView trackers = activity.findViewById(R.id.lvGpsTrackers);
        waitFor(() -> trackers.isShown() && row(trackers, "Car") != null);
        // The tracker's battery level shows in its row.
        assertTrue(row(trackers, "80%") != null);

        row(trackers, "Car").findViewById(R.id.btnTrackerEdit).performClick();
        Dialog edit = dialogWith(R.id.etGpsTrackerName);
        ((EditText) edit.findViewById(R.id.etGpsTrackerName)).setText("Van");
        // The tracker dialog's save button shares its id with the report channel dialog.
        edit.findViewById(R.id.btnPositiveRC).performClick();
        waitFor(() -> row(trackers, "Van") != null);
        synchronized (server.state) {
            // The first tracker on the server carries the new name.
            assertEquals("Van", home().trackers.get(0).get("name").getAsString());
        }

        row(trackers, "Van").findViewById(R.id.ibTrackerDetails).performClick();
        // The map is put in once the screen has shown (without Play services it shows no tiles).
        waitFor(() -> screen("fragmentMap") != null
                && screen("fragmentMap").getChildFragmentManager().findFragmentById(R.id.googleMap) != null);
        // The map screen's title is the tracker's name.
        assertEquals("Van", ((TextView) activity.findViewById(R.id.tvMainTitle)).getText().toString());
    }

    /** The device's geocoder: knows one place, by the start of its name. */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        /**
         * The one address this geocoder knows, with its coordinates set so the panel location can
         * be checked against them.
         */
        static Address harbour() {
            Address address = new Address(Locale.US);
            address.setFeatureName("Old harbour");
            address.setAddressLine(0, "Old harbour, Jaffa");
            address.setLatitude(32.0543);
            address.setLongitude(34.7502);
            return address;
        }

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            List<Address> found = new ArrayList<>();
            // The query has to be a prefix of "Old harbour": "Old harb" finds it, "harbour" finds
            // nothing, and an empty query finds it too. maxResults is not used.
            if ("Old harbour".startsWith(name)) found.add(harbour());
            return found;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return new ArrayList<>();
        }
    }

    @Test
    @Config(shadows = KnownPlace.class)
    public void panelLocationSetFromAnAddressSearch() {
        openSysSettings();
        // Location rights are granted before the map screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        click(R.id.llUpdatePanelLocation);
        // The map screen shows its marker once it has opened.
        waitFor(() -> screen("fragmentMap") != null && activity.findViewById(R.id.ivMarker).isShown());
        assertEquals(activity.getString(R.string.update_panel_location),
                ((TextView) activity.findViewById(R.id.tvMainTitle)).getText().toString());

        // The marker's popup: search an address (the place search answers from the geocoder).
        click(R.id.ivMarker);
        // Tapping the marker opens the popup window with the address and update buttons.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.btnEnterAddress).performClick();
        idle();
        // Robolectric records the search activity that was started for a result instead of running
        // it; the recorded intent is read back here.
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // The place search activity is built from that intent; setup() creates, starts and resumes
        // it.
        AutocompleteActivity places = Robolectric.buildActivity(AutocompleteActivity.class, search.intent).setup().get();
        // In its layout the query field is the first child of the content root and the result list
        // is the second.
        ViewGroup root = (ViewGroup) ((ViewGroup) places.findViewById(android.R.id.content)).getChildAt(0);
        EditText query = (EditText) root.getChildAt(0);
        ListView found = (ListView) root.getChildAt(1);
        query.setText("Old harb");
        // The search key starts the lookup, which goes to the KnownPlace geocoder.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Exactly one match for "Old harb".
        waitFor(() -> found.getAdapter().getCount() == 1);
        shadowOf(found).performItemClick(0);
        // The search activity's result code and data are delivered to the main activity by hand,
        // since the test built that activity itself.
        shadowOf(activity).receiveResult(search.intent, shadowOf(places).getResultCode(), shadowOf(places).getResultIntent());

        // Sends the chosen place as the panel location; the success toast marks the server's
        // answer.
        popup.findViewById(R.id.btnUpdatePanel).performClick();
        waitFor(() -> activity.getString(R.string.success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state) {
            // The server stores the geocoder's coordinates, compared within 1e-9.
            assertEquals(32.0543, home().info.get("latitude").getAsDouble(), 1e-9);
            assertEquals(34.7502, home().info.get("longitude").getAsDouble(), 1e-9);
        }
        // After the update the app goes back to the system settings.
        waitFor(() -> screen("fragmentSysSettings") != null);
    }
}
