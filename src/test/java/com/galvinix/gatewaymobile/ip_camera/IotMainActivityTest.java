/*
 * Drives the add-a-smart-plug flow through real screens: MainActivity's outputs item and add
 * button, a confirmation dialog, then IotMainActivity built from the intent MainActivity started,
 * its Wi-Fi device list and the device settings screen. After the name and home Wi-Fi are
 * submitted, the result is checked in three places: the network the phone rejoined, the values the
 * plug saved, and the device record the server's panel now holds. Each step waits for the view it
 * needs before acting, because screens appear asynchronously.
 */
package com.galvinix.gatewaymobile.ip_camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubs.devices.WifiNetworks;

/**
 * Adding a smart plug, from the outputs screen's add button, against the plug and server
 * stand-ins, with the phone on its home network and the plug's access point in range.
 */
@Config(shadows = WifiNetworks.Connectivity.class)
public class IotMainActivityTest extends CameraScreenTestBase {

    @Override
    protected int navHost() {
        return R.id.nav_host_fragment_iot_devices;
    }

    @Test
    public void addsASmartPlug() {
        phoneAtHome(plug.ssid);
        MainActivity main = signInOnTheMainScreen();
        main.findViewById(R.id.llOutputsItem).performClick();
        // The add button exists only once the outputs screen is in place, so without this wait
        // findViewById would return null and the click would throw.
        waitFor(() -> main.findViewById(R.id.fbAdd) != null);
        main.findViewById(R.id.fbAdd).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Robolectric records the intent MainActivity started instead of launching it, so the test
        // builds IotMainActivity from that intent to keep its extras.
        activity = Robolectric.buildActivity(IotMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        screen(WifiIotDevicesFragment.class);
        // List rows are labelled "SSID: " followed by the access point name.
        assertEquals("SSID: " + plug.ssid, ((TextView) row(0).findViewById(android.R.id.text1)).getText().toString());
        row(0).performClick();
        View settings = screen(WifiIotDeviceSettingsFragment.class);

        // on the plug's access point, its info read
        settings.findViewById(R.id.registerCamBtn).performClick();
        // The Wi-Fi form appearing marks that the device info was read from the plug.
        waitFor(() -> settings.findViewById(R.id.containerSetWifi).isShown());
        assertEquals("Device info received", ShadowToast.getTextOfLatestToast());

        ((EditText) settings.findViewById(R.id.cameraNameEdit)).setText("Desk lamp");
        ((EditText) settings.findViewById(R.id.wifiSsidEdit)).setText("HomeNet");
        ((EditText) settings.findViewById(R.id.wifiPassEdit)).setText("home-pass");
        settings.findViewById(R.id.wifiConfigUpdateBtn).performClick();
        // bound, back on the home network, registered in the cloud: the screen closes
        waitFor(() -> activity.isFinishing());
        assertEquals("Success - Registration succeeded!", ShadowToast.getTextOfLatestToast());
        // The joined network is reported in quoted form, so HomeNet reads as "HomeNet" with its
        // quotes.
        assertEquals("\"HomeNet\"", WifiNetworks.joined());
        assertEquals(List.of("HomeNet", "home-pass"), List.of(plug.saved("wifi.ssid"), plug.saved("wifi.password")));
        // The new device is read at index 1, so the panel's IoT list must already hold an entry
        // before it.
        JsonObject registered = server.state.panel(1).iotDevices.get(1);
        assertEquals(plug.mac, registered.get("mac").getAsString());
        assertEquals("Desk lamp", registered.get("name").getAsString());
        assertEquals(plug.firmware, registered.get("type").getAsString());
        // The uid on the server must equal the one the plug saved under settings.uid, which ties
        // the cloud record to that plug.
        assertEquals(plug.saved("settings.uid"), registered.get("uid").getAsString());
    }
}
