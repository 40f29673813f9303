package com.galvinix.gatewaymobile.ip_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvinix.gateway.suricataCore.AppTestBase;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.devices.WifiNetworks;

/**
 * Adding a smart plug, from the outputs screen's add button, against the plug and server
 * stand-ins, with the phone on its home network and the plug's access point in range.
 */
@Config(shadows = WifiNetworks.Connectivity.class)
public class IotMainActivityTest extends AppTestBase {

    private IotMainActivity activity;

    @Test
    public void addsASmartPlug() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiNetworks.around(app, "HomeNet", plug.ssid);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) main.findViewById(R.id.etUserAccount)).setText("user@example.com");
        ((EditText) main.findViewById(R.id.etPasswordAccount)).setText("secret123");
        main.findViewById(R.id.btnlogin).performClick();
        waitFor(() -> UserSession.getInstance().getCurrentPanel() != null);
        main.findViewById(R.id.ibRightMenu).performClick();
        waitFor(() -> main.findViewById(R.id.llOutputsItem) != null);
        main.findViewById(R.id.llOutputsItem).performClick();
        waitFor(() -> main.findViewById(R.id.fbAdd) != null);
        main.findViewById(R.id.fbAdd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity = Robolectric.buildActivity(IotMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        waitFor(() -> screen() instanceof WifiIotDevicesFragment && screen().getView() != null);
        assertEquals("SSID: " + plug.ssid, ((TextView) row(0).findViewById(android.R.id.text1)).getText().toString());
        row(0).performClick();
        waitFor(() -> screen() instanceof WifiIotDeviceSettingsFragment && screen().getView() != null);
        View settings = screen().requireView();

        // on the plug's access point, its info read
        settings.findViewById(R.id.registerCamBtn).performClick();
        waitFor(() -> settings.findViewById(R.id.containerSetWifi).isShown());
        assertEquals("Device info received", ShadowToast.getTextOfLatestToast());

        ((EditText) settings.findViewById(R.id.cameraNameEdit)).setText("Desk lamp");
        ((EditText) settings.findViewById(R.id.wifiSsidEdit)).setText("HomeNet");
        ((EditText) settings.findViewById(R.id.wifiPassEdit)).setText("home-pass");
        settings.findViewById(R.id.wifiConfigUpdateBtn).performClick();
        // bound, back on the home network, registered in the cloud: the screen closes
        waitFor(() -> activity.isFinishing());
        assertEquals("Success - Registration succeeded!", ShadowToast.getTextOfLatestToast());
        assertEquals("\"HomeNet\"", WifiNetworks.joined());
        assertEquals(List.of("HomeNet", "home-pass"), List.of(plug.saved("wifi.ssid"), plug.saved("wifi.password")));
        JsonObject registered = server.state.panel(1).iotDevices.get(1);
        assertEquals(plug.mac, registered.get("mac").getAsString());
        assertEquals("Desk lamp", registered.get("name").getAsString());
        assertEquals(plug.firmware, registered.get("type").getAsString());
        assertEquals(plug.saved("settings.uid"), registered.get("uid").getAsString());
    }

    private Fragment screen() {
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_iot_devices);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private View row(int position) {
        RecyclerView list = screen().requireView().findViewById(R.id.recycler);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("The screen didn't get there");
    }
}
