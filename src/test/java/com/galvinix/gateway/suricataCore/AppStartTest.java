package com.galvinix.gateway.suricataCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import com.galvinix.gateway.suricataCore.components.Component;
import com.galvinix.gateway.suricataCore.events.EventNetworkChanged;
import com.galvinix.gateway.suricataCore.util.NetworkUtil;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: `mvn -q test -Dtest=AppStartTest` runs the app from its manifest with the server
 * and device stand-ins and prints what it brings up.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsTheApplicationWithItsComponents() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GatewayMobile);
        assertSame(app, GatewayMobile.getInstance());
        assertEquals(app.getPackageName(), GatewayMobile.currentPackage);
        assertTrue(FirebaseApp.getApps(app).size() > 0);
        System.out.println("Application: " + app.getClass().getName() + " (server stand-in " + server.address() + ")");
        System.out.println("Device stand-ins: IThink camera " + System.getProperty("gateway.ithink") + ", smart plug " + System.getProperty("gateway.plug"));
        assertEquals(8, app.getComponents().size());
        for (Component component : app.getComponents()) {
            assertTrue(component.getClass().getSimpleName(), bus().isRegistered(component));
            System.out.println("  component on the event bus: " + component.getClass().getSimpleName());
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcherInfo = app.getPackageManager().resolveActivity(launcher, 0);
        System.out.println("Launcher: " + launcherInfo.activityInfo.name);

        // The current activity is the one created last.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertSame(activity, app.getCurrentActivity());
    }

    @Test
    public void reportsGoingOfflineAndBackOnline() {
        App app = (App) RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertSame(online, await(EventNetworkChanged.class).getNetworkInfo());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        events.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertNull(await(EventNetworkChanged.class).getNetworkInfo());
        assertFalse(NetworkUtil.INSTANCE.isNetworkAvailable());

        // Only changes between online and offline are told.
        events.clear();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }
}
