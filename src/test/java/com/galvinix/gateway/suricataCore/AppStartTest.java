/*
 * Runs the app's start under Robolectric and checks what it brings up. It verifies the Application
 * singleton, its eight components registered on the event bus, the launcher activity resolved from
 * the manifest, and the signed-out first screen. It also sends connectivity broadcasts and reads
 * the EventNetworkChanged events that AppTestBase records. Clearing events between steps lets each
 * await see only the reply to the latest broadcast.
 */
package com.galvinix.gateway.suricataCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.robolectric.RuntimeEnvironment;

import com.galvinix.gateway.suricataCore.components.Component;
import com.galvinix.gateway.suricataCore.events.EventNetworkChanged;
import com.galvinix.gateway.suricataCore.util.NetworkUtil;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: `mvn -q test -Dtest=AppStartTest` runs the app from its manifest with the server
 * and device stand-ins and prints what it brings up: the Application, then the launcher activity
 * and its first screen.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsTheApplicationWithItsComponents() {
        // The Robolectric application is the one built from the manifest, and it is cast to App
        // because the components and the event bus live there.
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GatewayMobile);
        // The static instance must be the very object Robolectric created, not a second
        // Application.
        assertSame(app, GatewayMobile.getInstance());
        assertEquals(app.getPackageName(), GatewayMobile.currentPackage);
        // Start-up must have initialised at least one Firebase app for this context.
        assertTrue(FirebaseApp.getApps(app).size() > 0);
        System.out.println("Application: " + app.getClass().getName() + " (server stand-in " + server.address() + ")");
        System.out.println("Device stand-ins: IThink camera " + System.getProperty("gateway.ithink") + ", smart plug " + System.getProperty("gateway.plug")
                + ", panel access point " + System.getProperty("gateway.panel"));
        // The count is exact, so adding or removing a component needs this number changed.
        assertEquals(8, app.getComponents().size());
        for (Component component : app.getComponents()) {
            // The component's class name is the failure message, so a failing run names the
            // component missing from the bus.
            assertTrue(component.getClass().getSimpleName(), bus().isRegistered(component));
            System.out.println("  component on the event bus: " + component.getClass().getSimpleName());
        }
        // Restricting the intent to the app's package keeps the launcher resolved from this
        // manifest alone.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcherInfo = app.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(MainActivity.class.getName(), launcherInfo.activityInfo.name);
        System.out.println("Launcher: " + launcherInfo.activityInfo.name);

        // Signed out, the first screen is the login form in the settings drawer, open at the right.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the main-thread work posted during setup, such as opening the drawer, before the
        // screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, app.getCurrentActivity());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // END is the right-hand side in a left-to-right layout.
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        assertTrue(activity.findViewById(R.id.llSignIn).isShown());
        assertTrue(activity.findViewById(R.id.etUserAccount).isShown());
        assertTrue(activity.findViewById(R.id.btnlogin).isShown());
        System.out.println("First screen, the settings drawer:");
        print(activity.findViewById(R.id.frRight), "  ");
    }

    /** Prints the views on screen, with their ids and texts. */
    private static void print(View view, String indent) {
        // isShown is false when the view or any ancestor is hidden, so this also skips the whole
        // hidden subtree.
        if (!view.isShown()) return;
        // Views without an id have no resource entry name, and looking one up for them would
        // throw, so only positive ids are named.
        String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        // Quoting the text keeps an empty label visible in the output as "".
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            // Recurses with two more spaces per level, so the printed indent mirrors the view
            // tree's depth.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void reportsGoingOfflineAndBackOnline() {
        App app = (App) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the network info the connectivity manager reports at start, so the first event can
        // be checked to carry this same object.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertSame(online, await(EventNetworkChanged.class).getNetworkInfo());

        // A null active network makes the device read as offline on the next broadcast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Without this clear, await would return the earlier event that still carries the online
        // network.
        events.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(await(EventNetworkChanged.class).getNetworkInfo());
        // The app's NetworkUtil must read the same offline state the event reported.
        assertFalse(NetworkUtil.INSTANCE.isNetworkAvailable());

        // Only changes between online and offline are told.
        events.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // No await runs here, so the looper is idled to let the receiver handle the broadcast; the
        // empty list then means no event of any kind was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }
}
