package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.galvinix.gatewaymobile.services.NetworkSocketManagerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.devices.WifiNetworks;

/**
 * Connecting the panel to Wi-Fi through its access point (FragmentWifiConfigPanel and
 * NetworkSocketManagerService), from the panel list's add button, against the panel access point
 * stand-in, with the phone on its home network and the panel's access point in range.
 */
@Config(shadows = {WifiNetworks.Connectivity.class, WifiNetworks.Wifi.class})
public class FragmentWifiConfigPanelTest extends MainActivityTestBase {

    private static final int[] STAGES = {R.id.tvShowStageOne, R.id.tvShowStageTwo, R.id.tvShowStageThree, R.id.tvShowStageFour};

    /**
     * Signs in with location allowed and on, opens "Connect panel to Wi-Fi" from the panel list's
     * add button and runs the service it starts, as Android does: the phone joins the panel's
     * access point and the networks around show.
     */
    private ListView openWifiConfigOnThePanel() {
        Application app = RuntimeEnvironment.getApplication();
        gpsOn();
        WifiNetworks.around(app, "HomeNet", panelAccessPoint.ssid);
        signIn();
        click(R.id.btnPanelsMenu);
        waitFor(() -> drawer.isDrawerOpen(Gravity.END) && activity.findViewById(R.id.fbAddPanel).isShown());
        click(R.id.fbAddPanel);
        choose(activity.getString(R.string.connect_wifi_panel_title));
        waitFor(() -> screen("fragmentWifiConfigPanel") != null);
        Intent started = shadowOf(app).getNextStartedService();
        while (!NetworkSocketManagerService.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(NetworkSocketManagerService.class, started).create().startCommand(0, 1);

        ListView networks = activity.findViewById(R.id.lvWifiDirects);
        waitFor(() -> networks.isShown() && row(networks, "HomeNet") != null);
        assertEquals("\"" + panelAccessPoint.ssid + "\"", WifiNetworks.joined());
        assertEquals(2, stagesDone());
        return networks;
    }

    /** How many of the four stages show as done. */
    private int stagesDone() {
        int done = 0;
        for (int stage : STAGES) {
            TextView tick = activity.findViewById(stage);
            if (shadowOf(tick.getCompoundDrawables()[0]).getCreatedFromResId() == R.drawable.ic_done_40) done++;
        }
        return done;
    }

    /** Picks the network and types its password. */
    private void pickNetwork(ListView networks, String ssid, String password) {
        row(networks, ssid).performClick();
        Dialog passwordDialog = dialogWith(R.id.etUserAccount);
        ((EditText) passwordDialog.findViewById(R.id.etUserAccount)).setText(password);
        passwordDialog.findViewById(R.id.btnOk).performClick();
    }

    /** The text of the last dialog showing with that title, or null. */
    private String dialogText(int title) {
        Dialog dialog = dialogWith(R.id.tvContent);
        return dialog != null && activity.getString(title).contentEquals(((TextView) dialog.findViewById(R.id.tvTitle)).getText())
                ? ((TextView) dialog.findViewById(R.id.tvContent)).getText().toString() : null;
    }

    @Test
    public void theHomeNetworkReachesThePanel() {
        pickNetwork(openWifiConfigOnThePanel(), "HomeNet", "home-pass");
        waitFor(() -> activity.getString(R.string.connected).equals(dialogText(R.string.connection)));
        assertEquals(4, stagesDone());
        assertEquals("HomeNet", panelAccessPoint.network());
        assertEquals("home-pass", panelAccessPoint.password());
        assertEquals("relay.service.example 4701", panelAccessPoint.reportsTo());
    }

    @Test
    public void aPanelRefusingTheConnectionShowsTheError() {
        ListView networks = openWifiConfigOnThePanel();
        panelAccessPoint.refuses();
        pickNetwork(networks, "HomeNet", "home-pass");
        waitFor(() -> dialogText(R.string.wifi_panel_config_title) != null);
        assertEquals(activity.getString(R.string.create_socket_ap_failed), dialogText(R.string.wifi_panel_config_title));
        assertEquals(2, stagesDone());
        assertNull(panelAccessPoint.network());
    }
}
