package com.galvinix.gatewaymobile.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;

import org.junit.Test;

/**
 * MainActivity's two drawers: signed in, the menu button opens and closes the left menu, and the
 * panels button opens and closes the settings drawer with the panel list.
 */
public class MainActivityDrawersTest extends MainActivityTestBase {

    @Test
    public void menuAndSettingsDrawersOpenAndClose() {
        start();
        logIn("user@example.com", "secret123");
        // The one online panel is connected at once and the settings drawer closes on its areas.
        waitFor(() -> UserSession.getInstance().getCurrentPanel() != null && !drawer.isDrawerOpen(Gravity.END));

        activity.findViewById(R.id.ibRightMenu).performClick();
        waitFor(() -> drawer.isDrawerOpen(Gravity.START));
        assertTrue(activity.findViewById(R.id.llLogout).isShown());
        activity.findViewById(R.id.ibRightMenu).performClick();
        waitFor(() -> !drawer.isDrawerOpen(Gravity.START));

        activity.findViewById(R.id.btnPanelsMenu).performClick();
        // The list shows once the panels have been fetched again.
        waitFor(() -> drawer.isDrawerOpen(Gravity.END) && activity.findViewById(R.id.lvPanels).isShown());
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        activity.findViewById(R.id.btnPanelsMenu).performClick();
        waitFor(() -> !drawer.isDrawerOpen(Gravity.END));
    }
}
