package com.galvinix.gatewaymobile.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.EditText;

import androidx.drawerlayout.widget.DrawerLayout;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * MainActivity's two drawers: signed in, the menu button opens and closes the left menu, and the
 * panels button opens and closes the settings drawer with the panel list.
 */
public class MainActivityDrawersTest extends AppTestBase {

    private DrawerLayout drawer;

    @Test
    public void menuAndSettingsDrawersOpenAndClose() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        drawer = activity.findViewById(R.id.drawer_layout);
        ((EditText) activity.findViewById(R.id.etUserAccount)).setText("user@example.com");
        ((EditText) activity.findViewById(R.id.etPasswordAccount)).setText("secret123");
        activity.findViewById(R.id.btnlogin).performClick();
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

    /**
     * Runs the main looper until the condition holds. A drawer slides on the frames the screen
     * draws, which Robolectric doesn't draw: each frame's scroll step is run here.
     */
    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("The screen didn't get there");
    }
}
