/*
 * Each test opens one screen from the main menu through `openMainMenu`, drives its form or list
 * and then checks the fake server's `server.state`. Every read of that state holds its lock.
 * `linkSetting`, `serverEmails` and `serverSchedules` read the account link's settings, panel 1's
 * e-mail list and its schedules. The panel-information test edits the server state before opening
 * the screen and again while it shows. It then calls the activity's update so the screen redraws
 * from the changed data.
 */
package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.galvinix.gatewaymobile.widgets.MultiSpinner;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * The main menu ("More", FragmentMainMenu) and its screens: the profile and the password
 * (FragmentMyProfile, ChangePasswordFragment), notification settings and e-mails
 * (FragmentNotifications, FragmentEmailsNotification), troubles (FragmentTroubles), panel
 * information (FragmentDiagnostic) and schedules (FragmentSchedules).
 */
public class MainMenuTest extends MainActivityTestBase {

    @Test
    public void editProfileAndChangePassword() {
        // The profile form is filled from the account, so the wait for "Dana" means the server's
        // data has arrived.
        openMainMenu(R.id.llProfile);
        waitFor(() -> activity.findViewById(R.id.firstNameEt) != null
                && "Dana".equals(((EditText) activity.findViewById(R.id.firstNameEt)).getText().toString()));
        type(R.id.firstNameEt, "Noa");
        click(R.id.updateButton);
        waitFor(() -> "User Profile Updated.".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.state) {
            // The update must reach the server, not just the form.
            assertEquals("Noa", server.state.account("user@example.com").firstName);
        }

        click(R.id.changePasswordButton);
        waitFor(() -> activity.findViewById(R.id.currentPassword) != null && activity.findViewById(R.id.currentPassword).isShown());
        // A wrong current password is refused by the server.
        type(R.id.currentPassword, "not-my-password");
        type(R.id.firstPassword, "newpass123");
        type(R.id.secondPassword, "newpass123");
        click(R.id.btnSubmit);
        // `ShadowAlertDialog.getLatestDialog` returns the most recently created dialog. Dismissing
        // it makes the next wait pass only on a new dialog that is showing.
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && shows(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.change_pass_fail_msg)));
        ShadowAlertDialog.getLatestDialog().dismiss();

        // The same form is submitted again, now with the account's real password.
        type(R.id.currentPassword, "secret123");
        type(R.id.firstPassword, "newpass123");
        type(R.id.secondPassword, "newpass123");
        click(R.id.btnSubmit);
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
                && shows(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.change_pass_success_msg)));
        synchronized (server.state) {
            // The server now holds the new password.
            assertEquals("newpass123", server.state.account("user@example.com").password);
        }
        // OK leads back to the login form.
        confirm();
        // After OK the login button shows. Either the END drawer is open or the sign-in layout is
        // shown, depending on which the app opens.
        waitFor(() -> activity.findViewById(R.id.btnlogin).isShown());
        assertTrue(drawer.isDrawerOpen(Gravity.END) || activity.findViewById(R.id.llSignIn).isShown());
    }

    /**
     * The first link's settings, one boolean per key.
     */
    private boolean linkSetting(String name) {
        synchronized (server.state) {
            return server.state.links.get(0).settings.get(name).getAsBoolean();
        }
    }

    /**
     * The number of addresses panel 1 sends notifications to.
     */
    private int serverEmails() {
        synchronized (server.state) {
            return server.state.panel(1).emails.size();
        }
    }

    @Test
    public void notificationSettingsAndEmails() {
        openMainMenu(R.id.llNotificationItem);
        CheckBox pictures = activity.findViewById(R.id.cbRcvPic);
        ListView kinds = activity.findViewById(R.id.lvFilterNotification);
        String alarms = activity.getString(R.string.alarm_title);
        // The picture checkbox starts checked. Waiting for it checked and for the alarm row means
        // the server's settings have loaded before anything is clicked.
        waitFor(() -> pictures.isShown() && pictures.isChecked() && row(kinds, alarms) != null);
        pictures.performClick();
        // Each click is checked on the server, not on the checkbox. The setting has to round-trip.
        waitFor(() -> !linkSetting("receive_pictures"));
        row(kinds, alarms).findViewById(R.id.cbNotification).performClick();
        // Notification kinds live in the nested `notifications_filter` object, one flag per kind.
        waitFor(() -> {
            synchronized (server.state) {
                return !server.state.links.get(0).settings.getAsJsonObject("notifications_filter").get("alarm").getAsBoolean();
            }
        });

        // The e-mails that get the panel's notifications: add, edit, delete.
        click(R.id.rlEmailGetNotified);
        ListView emails = activity.findViewById(R.id.lvNotification);
        waitFor(() -> emails.isShown() && row(emails, "family@example.com") != null);
        click(R.id.fbAddNotification);
        Dialog add = dialogWith(R.id.emailEdit);
        ((EditText) add.findViewById(R.id.emailEdit)).setText("neighbour@example.com");
        add.findViewById(R.id.ok_tv).performClick();
        waitFor(() -> row(emails, "neighbour@example.com") != null);
        // Two addresses: the existing one and the one just added.
        assertEquals(2, serverEmails());

        row(emails, "neighbour@example.com").performClick();
        // A row click opens the same dialog, prefilled with the row's address. The wait holds
        // until the prefill is in.
        waitFor(() -> dialogWith(R.id.emailEdit) != null
                && "neighbour@example.com".equals(((EditText) dialogWith(R.id.emailEdit).findViewById(R.id.emailEdit)).getText().toString()));
        Dialog edit = dialogWith(R.id.emailEdit);
        ((EditText) edit.findViewById(R.id.emailEdit)).setText("friend@example.com");
        edit.findViewById(R.id.ok_tv).performClick();
        waitFor(() -> row(emails, "friend@example.com") != null);

        // Delete asks for confirmation first. Only after `confirm` is the address removed, leaving
        // the original one.
        row(emails, "friend@example.com").findViewById(R.id.btnDelete).performClick();
        confirm();
        waitFor(() -> row(emails, "family@example.com") != null && row(emails, "friend@example.com") == null);
        assertEquals(1, serverEmails());
    }

    @Test
    public void troublesAndTheirReset() {
        openMainMenu(R.id.llTroubles);
        ListView troubles = activity.findViewById(R.id.lvTroubles);
        String tamper = activity.getString(R.string.panel_tamper);
        waitFor(() -> troubles.isShown() && row(troubles, tamper) != null);
        assertTrue(row(troubles, activity.getString(R.string.wifi_fail)) != null);
        // A reset clears the latched troubles; a failing Wi-Fi stays.
        click(R.id.btnReset);
        // The reset button is disabled while the request runs. Enabled again with the tamper row
        // gone means the reply has been drawn.
        waitFor(() -> activity.findViewById(R.id.btnReset).isEnabled() && row(troubles, tamper) == null);
        assertTrue(row(troubles, activity.getString(R.string.wifi_fail)) != null);
    }

    @Test
    public void panelInformation() {
        openMainMenu(R.id.llPaneInfo);
        // `ip_address` and `mac` are format strings, so the expected text is the formatted value.
        waitFor(() -> screen("fragmentDiagnostic") != null
                && shows(screen("fragmentDiagnostic").getView(), activity.getString(R.string.ip_address, "192.0.2.10")));
        assertTrue(shows(screen("fragmentDiagnostic").getView(), activity.getString(R.string.mac, "0013A1000001")));
    }

    /** A section that was short of a row gets its full height back once the row returns. */
    @Test
    public void panelInformationSectionsGrowBackWithTheirRows() {
        // One key is taken out of each of four modules. `JsonObject.remove` returns the removed
        // element, which is kept in `taken` so it can be restored under the same key.
        Map<String, String> missing = Map.of("ethernet", "mask", "wifi", "ssid", "gsm", "imei", "radio", "freq");
        Map<String, JsonElement> taken = new HashMap<>();
        synchronized (server.state) {
            missing.forEach((module, key) -> taken.put(module, server.state.panel(1).modules.get(module).remove(key)));
        }
        openMainMenu(R.id.llPaneInfo);
        waitFor(() -> screen("fragmentDiagnostic") != null
                && shows(screen("fragmentDiagnostic").getView(), activity.getString(R.string.ip_address, "192.0.2.10")));
        // With its mask missing, the ethernet mask row is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.tvEthernetMask).getVisibility());

        synchronized (server.state) {
            // Each value goes back under the key named for its module in `missing`.
            taken.forEach((module, value) -> server.state.panel(1).modules.get(module).add(missing.get(module), value));
        }
        activity.checkExistAndUpdateFragment();
        // Waiting for the mask row to show proves the screen redrew with the restored data.
        waitFor(() -> activity.findViewById(R.id.tvEthernetMask).getVisibility() == View.VISIBLE);
        // The expected weights are 0.33 for ethernet and radio and 0.66 for wifi and gsm. The 1e-4
        // delta absorbs float rounding.
        assertEquals(0.33f, expandedWeight(R.id.rlEthernet, R.id.expandEthernetInfo), 1e-4);
        assertEquals(0.66f, expandedWeight(R.id.rlWifi, R.id.expandWifiInfo), 1e-4);
        assertEquals(0.66f, expandedWeight(R.id.rlGsm, R.id.expandGsmInfo), 1e-4);
        assertEquals(0.33f, expandedWeight(R.id.rlRadio, R.id.expandRadioInfo), 1e-4);
    }

    /** Opens the section under the header and returns the weight it takes. */
    private float expandedWeight(int header, int section) {
        // A header click expands its section. The cast requires the section to sit in a
        // `LinearLayout`, whose `weight` sets its share of the height.
        click(header);
        assertEquals(View.VISIBLE, activity.findViewById(section).getVisibility());
        return ((LinearLayout.LayoutParams) activity.findViewById(section).getLayoutParams()).weight;
    }

    /**
     * The number of schedules panel 1 holds on the server.
     */
    private int serverSchedules() {
        synchronized (server.state) {
            return server.state.panel(1).schedules.size();
        }
    }

    @Test
    public void schedulesAddSwitchOffAndDelete() {
        openMainMenu(R.id.llSchedules);
        ListView schedules = activity.findViewById(R.id.lvList);
        String armHouse = activity.getString(R.string.arm) + " House";
        // The existing schedule shows as the `arm` label followed by the area name "House".
        waitFor(() -> schedules.isShown() && row(schedules, armHouse) != null);

        // A new schedule: stay-arm the garage on Sundays.
        click(R.id.fbAdd);
        // `choose` picks an item from the add button's menu.
        choose("Area schedule");
        // One entry per area in `spinnerMultiIds`: the second is selected, which makes the new row
        // read "Garage". `spinnerMultiDays` takes seven entries, and only the last one is set.
        Dialog dialog = dialogWith(R.id.spinnerMultiIds);
        ((CheckBox) dialog.findViewById(R.id.cbStay)).setChecked(true);
        ((MultiSpinner) dialog.findViewById(R.id.spinnerMultiIds)).setSelected(new boolean[]{false, true});
        ((MultiSpinner) dialog.findViewById(R.id.spinnerMultiDays)).setSelected(new boolean[]{false, false, false, false, false, false, true});
        dialog.findViewById(R.id.btnPositive).performClick();
        String stayGarage = activity.getString(R.string.stay_arm) + " Garage";
        waitFor(() -> row(schedules, stayGarage) != null);
        // Two schedules: "House" and the new one.
        assertEquals(2, serverSchedules());

        CompoundButton enabled = row(schedules, stayGarage).findViewById(R.id.switchSchedule);
        assertTrue(enabled.isChecked());
        // Switching the new schedule off sets `disabled` on the second server entry, index 1.
        enabled.performClick();
        waitFor(() -> {
            synchronized (server.state) {
                return server.state.panel(1).schedules.get(1).get("disabled").getAsBoolean();
            }
        });

        // The list is redrawn after the toggle, so the row is found again before its delete button
        // is clicked.
        waitFor(() -> row(schedules, stayGarage) != null);
        row(schedules, stayGarage).findViewById(R.id.btnDelete).performClick();
        waitFor(() -> row(schedules, stayGarage) == null && row(schedules, armHouse) != null);
        // Only the "House" schedule is left.
        assertEquals(1, serverSchedules());
    }
}
