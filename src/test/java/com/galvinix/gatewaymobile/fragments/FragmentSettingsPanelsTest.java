/*
 * Drives the settings drawer's panel list through the app against the test server, then checks the
 * screen, the session and the server's records. Each test begins with signIn(); the list tests
 * then call openPanels, which fills the shared panels field that every row lookup reads, and call
 * it again whenever the drawer has closed in between. Clicking a panel row closes the drawer and
 * makes that panel current in UserSession; the screen that follows depends on whether the panel is
 * online. Rename and delete are checked in server.state.
 */
package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.galvinix.gatewaymobile.classes.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The account's panel list in the settings drawer (FragmentSettings, PanelsAdapter): the panels
 * with their state, connecting to one (an online panel shows its areas, an offline one its
 * events), renaming and deleting one; at sign-in, the one online panel connected.
 */
public class FragmentSettingsPanelsTest extends MainActivityTestBase {

    /**
     * Set by openPanels and read only after that call; it holds the list view as found at that
     * moment.
     */
    private ListView panels;

    private void openPanels() {
        click(R.id.btnPanelsMenu);
        panels = activity.findViewById(R.id.lvPanels);
        // Waiting until the child count equals the item count, and is above zero, means every
        // panel has a laid-out row, so looking a row up by its text can find any panel.
        waitFor(() -> drawer.isDrawerOpen(Gravity.END) && panels.isShown() && panels.getChildCount() == panels.getCount()
                && panels.getCount() > 0);
    }

    /** Of the account's two panels only Home is online: the sign-in connects it and loads its areas. */
    @Test
    public void signInConnectsTheOneOnlinePanel() {
        signIn();
        // The areas table showing House marks the areas as loaded for the connected panel, not
        // just the main screen as placed.
        waitFor(() -> screen("fragmentMain") != null && shows(activity.findViewById(R.id.tlAreaNames), "House"));
        assertEquals("Home", UserSession.getInstance().getCurrentPanel().getName());
        // Without this failure toast, the area load that follows the automatic connect succeeded.
        assertFalse(ShadowToast.showedToast("Load area status was failed"));
    }

    @Test
    public void listAndConnectPanels() {
        signIn();
        openPanels();
        assertEquals(2, panels.getCount());
        assertTrue(shows(row(panels, "Home"), activity.getString(R.string.online)));
        // In the server's starting state Home is online and Office offline, and each row shows the
        // matching string.
        assertTrue(shows(row(panels, "Office"), activity.getString(R.string.offline)));

        // The offline panel can't be asked for its areas: its events show.
        shadowOf(panels).performItemClick(panels.indexOfChild(row(panels, "Office")));
        // Both the drawer closing and the events screen follow the click, so the wait covers both.
        waitFor(() -> !drawer.isDrawerOpen(Gravity.END) && screen("fragmentEvents") != null);
        assertEquals("Office", UserSession.getInstance().getCurrentPanel().getName());

        openPanels();
        shadowOf(panels).performItemClick(panels.indexOfChild(row(panels, "Home")));
        // tvAreaState being shown marks the area status as loaded, beyond the main screen as
        // merely placed.
        waitFor(() -> !drawer.isDrawerOpen(Gravity.END) && screen("fragmentMain") != null
                && activity.findViewById(R.id.tvAreaState) != null && activity.findViewById(R.id.tvAreaState).isShown());
        assertEquals("Home", UserSession.getInstance().getCurrentPanel().getName());
        assertTrue(shows(activity.findViewById(R.id.tlAreaNames), "House"));
        assertTrue(shows(activity.findViewById(R.id.tlAreaNames), "Garage"));
    }

    @Test
    public void renamePanel() {
        signIn();
        openPanels();
        row(panels, "Home").findViewById(R.id.btnEdit).performClick();
        Dialog dialog = dialogWith(R.id.etPanelName);
        ((EditText) dialog.findViewById(R.id.etPanelName)).setText("Cottage");
        dialog.findViewById(R.id.btnPositive).performClick();
        waitFor(() -> row(panels, "Cottage") != null);
        // The new name lands in the settings of the first link record, which in this setup is the
        // account's link to Home.
        assertEquals("Cottage", server.state.links.get(0).settings.get("name").getAsString());
    }

    @Test
    public void deletePanel() {
        signIn();
        openPanels();
        View office = row(panels, "Office");
        office.findViewById(R.id.btnDelete).performClick();
        confirm();
        waitFor(() -> panels.getCount() == 1 && row(panels, "Office") == null);
        // Only the link between the signed-in account and panel 2 must be gone; the check reads
        // the link, not the panel.
        assertNull(server.state.link(server.state.account("user@example.com"), server.state.panel(2)));
    }
}
