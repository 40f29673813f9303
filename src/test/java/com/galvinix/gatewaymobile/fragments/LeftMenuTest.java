/*
 * Each test signs in, opens a screen from the left drawer, works its list rows and checks the
 * result in the fake server's `server.state`. A second helper then waits for the app to redraw.
 * `openFromMenu` handles the drawer, and `list` waits for a list to fill. `zoneBypassed` and
 * `outputOn` read panel 1 under the lock on `server.state`. The same lock guards every read of
 * that state in this class, so a read never interleaves with another access of it.
 */
package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The left menu (FragmentForceArm as the menu) and the screens it opens: the panel list, events,
 * pictures, the main menu, the areas; zones with bypass and renamed (FragmentZone), outputs with
 * their switch (FragmentOutput) and keypads, renamed (FragmentKeypads).
 */
public class LeftMenuTest extends MainActivityTestBase {

    /**
     * The drawer is opened from `ibRightMenu`, which opens the START drawer. Waiting until the
     * item is shown keeps the click off a hidden view. Waiting for the drawer to close lets the
     * next wait see the screen it opened.
     */
    private void openFromMenu(int item) {
        click(R.id.ibRightMenu);
        waitFor(() -> drawer.isDrawerOpen(Gravity.START) && activity.findViewById(item).isShown());
        click(item);
        waitFor(() -> !drawer.isDrawerOpen(Gravity.START));
    }

    /**
     * Reads the main header, which each screen sets to its own title.
     */
    private String title() {
        return ((TextView) activity.findViewById(R.id.tvMainTitle)).getText().toString();
    }

    /** The list once it shows its rows, the first holding the text. */
    private ListView list(int id, String firstRow) {
        ListView list = activity.findViewById(id);
        // The null check covers a screen not yet inflated. A row with that text only exists once
        // the adapter has filled the list.
        waitFor(() -> list != null && list.isShown() && row(list, firstRow) != null);
        return list;
    }

    /**
     * Zones are read by zero-based index: index 0 is the zone the list shows as "Front door".
     */
    private boolean zoneBypassed(int zone) {
        synchronized (server.state) {
            return server.state.panel(1).zone(zone).get("bypass").getAsBoolean();
        }
    }

    /**
     * The output's `state` flag: true once the server has switched it on.
     */
    private boolean outputOn(int output) {
        synchronized (server.state) {
            return server.state.panel(1).output(output).get("state").getAsBoolean();
        }
    }

    @Test
    public void menuOpensEachScreen() {
        // Each item is followed by a wait for its screen's tag, so every click lands on a settled
        // drawer. The panel-list item opens the END drawer instead of a screen.
        signIn();
        openFromMenu(R.id.llEvents);
        waitFor(() -> screen("fragmentEvents") != null);
        openFromMenu(R.id.llCameraPir);
        waitFor(() -> screen("fragmentPictures") != null);
        openFromMenu(R.id.llMore);
        waitFor(() -> screen("fragmentMainMenu") != null);
        openFromMenu(R.id.llControl);
        waitFor(() -> screen("fragmentMain") != null);
        openFromMenu(R.id.llGetPanelList);
        waitFor(() -> drawer.isDrawerOpen(Gravity.END) && activity.findViewById(R.id.lvPanels).isShown());
    }

    @Test
    public void zonesBypassAndUnbypass() {
        signIn();
        openFromMenu(R.id.llZonesItem);
        ListView zones = list(R.id.lvZonesList, "Front door");
        assertEquals(activity.getString(R.string.zones_title), title());
        // The panel's five zones, from "Front door" to "Garage door".
        assertEquals(5, zones.getCount());
        assertTrue(shows(row(zones, "Front door"), activity.getString(R.string.ready_regular)));

        row(zones, "Front door").findViewById(R.id.btnBypass).performClick();
        // The row is looked up again inside the wait. The list redraws after the server answers,
        // and the row can be briefly missing, hence the null check before `shows`.
        waitFor(() -> row(zones, "Front door") != null && shows(row(zones, "Front door"), activity.getString(R.string.unbypass)));
        assertTrue(zoneBypassed(0));
        row(zones, "Front door").findViewById(R.id.btnBypass).performClick();
        waitFor(() -> row(zones, "Front door") != null && shows(row(zones, "Front door"), activity.getString(R.string.bypass_buttonsTxt)));
        assertTrue(!zoneBypassed(0));

        // The panel refuses a bypass in an armed area.
        synchronized (server.state) {
            // With area 2 armed in the server state, the bypass of "Garage door" (zone index 4) is
            // refused and the app shows a toast.
            server.state.panel(1).area(2).addProperty("state", "armed");
        }
        // Scrolling to the fifth row makes the list create its view. `row` only finds rows that
        // exist as views.
        zones.setSelection(4);
        waitFor(() -> row(zones, "Garage door") != null);
        row(zones, "Garage door").findViewById(R.id.btnBypass).performClick();
        waitFor(() -> activity.getString(R.string.bypass_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!zoneBypassed(4));
    }

    /** Renames the device through its name dialog with the master's code. */
    private void rename(String name) {
        // The dialog's `userIdInput` takes the master's code, "1234" here, alongside the new name.
        waitFor(() -> dialogWith(R.id.nameInput) != null);
        Dialog dialog = dialogWith(R.id.nameInput);
        ((EditText) dialog.findViewById(R.id.nameInput)).setText(name);
        ((EditText) dialog.findViewById(R.id.userIdInput)).setText("1234");
        dialog.findViewById(R.id.btnDone).performClick();
    }

    @Test
    public void zoneRenamedKeepsItsSettings() {
        signIn();
        openFromMenu(R.id.llZonesItem);
        ListView zones = list(R.id.lvZonesList, "Front door");
        // The edit button on a row opens the same name dialog that `rename` fills in.
        row(zones, "Living room").findViewById(R.id.ibEditZone).performClick();
        rename("Lounge");
        waitFor(() -> row(zones, "Lounge") != null);
        // The rename must not reset the zone's other fields: it stays active and a stay-mode zone,
        // with both entry delays at 15.
        synchronized (server.state) {
            JsonObject lounge = server.state.panel(1).zone(1);
            assertEquals("Lounge", lounge.get("name").getAsString());
            assertTrue(lounge.get("active").getAsBoolean());
            assertTrue(lounge.get("stay_mode_zone").getAsBoolean());
            assertEquals(15, lounge.get("arm_entry_delay").getAsInt());
            assertEquals(15, lounge.get("stay_entry_delay").getAsInt());
        }
    }

    @Test
    public void outputsSwitchOn() {
        signIn();
        openFromMenu(R.id.llOutputsItem);
        ListView outputs = list(R.id.lvOutputsList, "Garden lights");
        // The smart plug belongs to the account, not the panel, yet shares the outputs list.
        assertNotNull("the account's smart plug is listed too", row(outputs, "Desk plug"));
        ToggleButton lights = row(outputs, "Garden lights").findViewById(R.id.tbOutputActive);
        assertTrue(!lights.isChecked());
        lights.performClick();
        // The switch shows on once the panel answered and the list was drawn again.
        waitFor(() -> outputOn(0) && row(outputs, "Garden lights") != null
                && row(outputs, "Garden lights").findViewById(R.id.pbOutput).getVisibility() != View.VISIBLE
                && ((ToggleButton) row(outputs, "Garden lights").findViewById(R.id.tbOutputActive)).isChecked());
    }

    @Test
    public void keypads() {
        signIn();
        openFromMenu(R.id.llKeypadsItem);
        // A click on the keypad row itself, not on a separate button, opens the name dialog.
        ListView keypads = list(R.id.lvKeypadsList, "Entrance keypad");
        assertEquals(activity.getString(R.string.keypads_title), title());
        // Renamed, it stays active.
        row(keypads, "Entrance keypad").performClick();
        rename("Hall keypad");
        waitFor(() -> row(keypads, "Hall keypad") != null);
        synchronized (server.state) {
            // The keypad at index 0 is the one renamed to "Hall keypad".
            assertTrue(server.state.panel(1).keypads.get(0).get("active").getAsBoolean());
        }
    }
}
