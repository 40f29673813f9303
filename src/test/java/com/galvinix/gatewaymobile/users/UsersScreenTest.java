/*
 * Drives UsersMainActivity against the server's panel data: opening and editing users, refusing
 * short or wrong user codes, area toggles saved as index lists, field validation for a new user,
 * creating and deleting it, and learning and deleting an access tag. Changes that reach the panel
 * go through the user-code dialog, which enterUserCode fills and confirms; results are checked
 * both on screen and in the server's user records. start() signs in before building the activity,
 * so each test begins signed in at home.
 */
package com.galvinix.gatewaymobile.users;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventRequestUpdateAreaState;
import com.galvinix.gateway.suricataCore.network.model.request.AreaStateRequest;
import com.galvinix.gateway.suricataCore.network.model.response.Area;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.ScreenTestBase;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonNull;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The panel users screen from its start against the stand-in: the list, a user opened and saved
 * with the user code (a wrong code answered), a user given one area arming it, a new user
 * validated, created and deleted.
 */
public class UsersScreenTest extends ScreenTestBase {

    /**
     * Set by start(); every helper below reads views from it.
     */
    private UsersMainActivity activity;

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    /** Types the code into the user-code dialog and confirms; returns the dialog. */
    private Dialog enterUserCode(String code) {
        // Takes the dialog currently shown, types the code and confirms; the dialog is returned so
        // a caller can check whether it stayed open.
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.passcodeInput)).setText(code);
        dialog.findViewById(R.id.confirmPasscodeButton).performClick();
        return dialog;
    }

    private void start() {
        signInAtHome();
        activity = Robolectric.buildActivity(UsersMainActivity.class).setup().get();
    }

    @Test
    public void userUpdatedWithTheUserCode() {
        start();
        row(activity, R.id.tvUserName, "Master");
        row(activity, R.id.tvUserName, "Cleaner").performClick();
        view(activity, R.id.etUserName);
        assertEquals("Cleaner", text(field(R.id.etUserName)));
        assertEquals("000000", text(field(R.id.etUserCode)));

        ViewGroup areas = activity.findViewById(R.id.tgSwitchAreas);
        // Toggle i is area i+1: Cleaner starts with area 1 on and area 2 off, and the click turns
        // area 2 on.
        assertTrue(((ToggleButton) areas.getChildAt(0)).isChecked());
        assertFalse(((ToggleButton) areas.getChildAt(1)).isChecked());
        areas.getChildAt(1).performClick();
        field(R.id.etUserName).setText("Cleaner Ann");
        activity.findViewById(R.id.btnSubmit).performClick();
        // A two-digit code is refused inside the dialog, which stays open with an error; a wrong
        // four-digit code is answered with a toast, and the server name stays unchanged.
        Dialog codeDialog = enterUserCode("12");
        assertTrue(codeDialog.isShowing());
        assertEquals(activity.getString(R.string.error_usercode_short),
                String.valueOf(((TextInputLayout) codeDialog.findViewById(R.id.passcodeWrapper)).getError()));
        enterUserCode("9999");
        waitForToast(activity.getString(R.string.error_usercode_wrong));
        assertEquals("Cleaner", server.state.panel(1).user(2).get("name").getAsString());

        // The edits are still in the form, so submitting again with the right code saves them.
        activity.findViewById(R.id.btnSubmit).performClick();
        enterUserCode("1234");
        waitForToast(activity.getString(R.string.updated_user_details));
        row(activity, R.id.tvUserName, "Cleaner Ann");
        assertEquals("Cleaner Ann", server.state.panel(1).user(2).get("name").getAsString());
        // Both areas on are stored as the zero-based list [0,1].
        assertEquals("[0,1]", server.state.panel(1).user(2).get("areas").toString());
    }

    @Test
    public void userGivenOneAreaArmsIt() {
        start();
        row(activity, R.id.tvUserName, "Master").performClick();
        // "Area 2" off: the master keeps "Area 1", House.
        ViewGroup areas = view(activity, R.id.tgSwitchAreas);
        // Turning area 2 off before saving leaves the master with area 1 only.
        areas.getChildAt(1).performClick();
        activity.findViewById(R.id.btnSubmit).performClick();
        enterUserCode("1234");
        waitForToast(activity.getString(R.string.updated_user_details));
        // The arm request for area 1 goes out on the event bus, and the test waits for the Area
        // data that comes back.
        post(new EventRequestUpdateAreaState(1, AreaStateRequest.State.ARM, false));
        // The panel answers with the area or refuses (an error).
        Object house = await(EventReceivedData.class, data -> data.getType() == DataType.Area && data.getData() != null).getData();
        // The assertion message prints the received data, so a failure shows what the panel
        // answered.
        assertTrue(String.valueOf(house), house instanceof Area && ((Area) house).getState() == Area.AreaState.ArmInProgress);
    }

    @Test
    public void newUserValidatedCreatedAndDeleted() {
        start();
        row(activity, R.id.tvUserName, "Master");
        activity.findViewById(R.id.fab).performClick();
        view(activity, R.id.etUserName);
        // For a new user the delete button reads Cancel.
        assertEquals(activity.getString(R.string.cancel), text(activity.findViewById(R.id.btnDeleteUser)));

        activity.findViewById(R.id.btnSubmit).performClick();
        // Submitting with an empty name sets an error on the name field.
        assertEquals(activity.getString(R.string.error_empty), String.valueOf(field(R.id.etUserName).getError()));
        field(R.id.etUserName).setText("Nanny");
        field(R.id.etUserCode).setText("123");
        // The code field is checked as it is typed: 123 is refused as invalid and 000000 as empty.
        assertEquals(activity.getString(R.string.user_code_invalidate_error), String.valueOf(field(R.id.etUserCode).getError()));
        field(R.id.etUserCode).setText("000000");
        assertEquals(activity.getString(R.string.error_empty), String.valueOf(field(R.id.etUserCode).getError()));
        field(R.id.etUserCode).setText("2468");
        field(R.id.etUserPendantId).setText("16777215");
        // 16777215 is refused as a pendant id, while 16777214 is accepted below.
        assertEquals(activity.getString(R.string.pendant_vlidate_error), String.valueOf(field(R.id.etUserPendantId).getError()));
        activity.findViewById(R.id.btnSubmit).performClick();
        // With an invalid field, submitting opens no code dialog, so none has been shown in this
        // test.
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
        field(R.id.etUserPendantId).setText("16777214");
        activity.findViewById(R.id.btnSubmit).performClick();
        enterUserCode("1234");
        waitForToast(activity.getString(R.string.added_new_user));
        row(activity, R.id.tvUserName, "Nanny").performClick();
        // The new user is user 3 in the panel, with its pendant id stored as given.
        assertEquals("16777214", server.state.panel(1).user(3).get("pendant_id").getAsString());

        view(activity, R.id.btnDeleteUser).performClick();
        enterUserCode("1234");
        row(activity, R.id.tvUserName, "Master");
        // Deleting with the code removes user 3 from the server data.
        assertNull(server.state.panel(1).user(3));
    }

    @Test
    public void accessTagLearnedAndDeleted() {
        start();
        row(activity, R.id.tvUserName, "Cleaner").performClick();
        // With no tag yet, the delete-tag button starts disabled.
        assertFalse(view(activity, R.id.btnDeleteAccessTag).isEnabled());
        activity.findViewById(R.id.btnAddAccessTag).performClick();
        enterUserCode("1234");
        // The learning dialog stays while the screen asks the panel for the tag.
        Dialog learning = dialog();
        assertNotNull(learning.findViewById(R.id.btnCancelLearnAccessTag));
        // The learning dialog closes once the tag is learned.
        waitFor(() -> !learning.isShowing());
        // The learned tag id is read from the server, then polled for on screen.
        String tag = server.state.panel(1).user(2).get("access_tag_id").getAsString();
        waitFor(() -> tag.equals(text(activity.findViewById(R.id.tvAccessTagId))));

        // The delete is done after leaving and reopening the user.
        activity.onBackPressed();
        row(activity, R.id.tvUserName, "Cleaner").performClick();
        view(activity, R.id.btnDeleteAccessTag).performClick();
        enterUserCode("1234");
        waitForToast(activity.getString(R.string.deleted_access_tag));
        // After deletion the tag label is empty and the server holds JSON null for the tag.
        assertEquals("", text(activity.findViewById(R.id.tvAccessTagId)));
        assertTrue(server.state.panel(1).user(2).get("access_tag_id").isJsonNull());
    }

    @Test
    public void userWithPendantAllowedButNoPendantShowsAnEmptyField() {
        // A pendant allowed with a null id must show as an empty field.
        server.state.panel(1).user(2).addProperty("pendant_allow", true);
        server.state.panel(1).user(2).add("pendant_id", JsonNull.INSTANCE);
        start();
        row(activity, R.id.tvUserName, "Cleaner").performClick();
        view(activity, R.id.etUserPendantId);
        assertEquals("", text(field(R.id.etUserPendantId)));
    }

    @Test
    public void accessTagCanBeDeletedRightAfterItIsLearned() {
        start();
        row(activity, R.id.tvUserName, "Cleaner").performClick();
        view(activity, R.id.btnAddAccessTag).performClick();
        enterUserCode("1234");
        Dialog learning = dialog();
        waitFor(() -> !learning.isShowing());
        String tag = server.state.panel(1).user(2).get("access_tag_id").getAsString();
        waitFor(() -> tag.equals(text(activity.findViewById(R.id.tvAccessTagId))));
        // The delete button is checked right after learning, without leaving the user first.
        assertTrue(activity.findViewById(R.id.btnDeleteAccessTag).isEnabled());
    }
}
