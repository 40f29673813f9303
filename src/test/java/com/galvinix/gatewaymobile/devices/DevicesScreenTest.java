/*
 * Drives the devices activity end to end under Robolectric. Tests change the shared server state
 * where they need to, sign in, and build DevicesMainActivity. They then act through rows, buttons
 * and dialogs and check both the screen and the server's state afterward. Small helpers open a
 * device page from its list row, rename through the name dialog, take a camera picture and search
 * a view tree by type. All of them act on the activity field, so it must be built first. The app
 * answers asynchronously, so the tests poll for toasts, events and text instead of reading results
 * at once.
 */
package com.galvinix.gatewaymobile.devices;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.galvinix.gateway.suricataCore.components.DataRepo;
import com.galvinix.gateway.suricataCore.events.DataType;
import com.galvinix.gateway.suricataCore.events.EventReceivedData;
import com.galvinix.gateway.suricataCore.events.EventGetUserRegistrationInAssaInfoDone;
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocksDone;
import com.galvinix.gateway.suricataCore.events.EventToggleLockRequest;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.galvinix.gatewaymobile.classes.UserSession;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.ScreenTestBase;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * The devices screen from its start against the stand-in: the typed list, the switches, names,
 * bypass, camera pictures and their history and viewer, locks in the lock service, and the
 * details page of each type. The screen is tall, so the whole list is laid out.
 */
@Config(qualifiers = "w360dp-h4000dp")
public class DevicesScreenTest extends ScreenTestBase {

    /**
     * The screen under test, set by start() or by the lock-service test and read by every helper
     * below; none of the helpers works before it is built.
     */
    private DevicesMainActivity activity;

    /**
     * Signs in through the base class, then creates, starts and resumes the activity with setup().
     * Tests change server state before calling this, so the first load of the list already holds
     * their changes.
     */
    private void start() {
        signInAtHome();
        activity = Robolectric.buildActivity(DevicesMainActivity.class).setup().get();
    }

    @Test
    public void typedListWithTroublesAndValues() {
        // The cleaner carries a pendant with a low battery and an access tag.
        JsonObject cleaner = server.state.panel(1).user(2);
        // Turning on pendant_allow and is_access_tag_user makes the list show two more rows named
        // after this user, a pendant and an access tag. The low-battery flag is what turns on the
        // pendant's trouble icon below.
        cleaner.addProperty("pendant_allow", true);
        cleaner.addProperty("pendant_id", 123);
        cleaner.addProperty("pendant_battery_low", true);
        cleaner.addProperty("is_access_tag_user", true);
        cleaner.addProperty("access_tag_id", "TAG000001");
        start();

        // Rows are found by the text of their name view, and each device type uses a different
        // name view id, so finding a row also proves the device landed in its type's row layout.
        View plug = row(activity, R.id.tvOutputName, "Garden lights");
        assertEquals(View.VISIBLE, plug.findViewById(R.id.ibOutputSwitch).getVisibility());
        View lock = row(activity, R.id.tvOutputName, "Front door lock");
        // A lock row's status joins the lock state and the door state with a newline; the lock's
        // own page joins the same two with a comma.
        assertEquals(activity.getString(R.string.unlocked) + "\n" + activity.getString(R.string.door_closed),
                text(lock.findViewById(R.id.tvOutputStatus)));
        View garage = row(activity, R.id.tvZoneName, "Garage door");
        assertEquals(View.VISIBLE, garage.findViewById(R.id.ivZoneTrouble).getVisibility());
        View frontDoor = row(activity, R.id.tvZoneName, "Front door");
        // A zone with no trouble hides its icon as INVISIBLE, not GONE, so the check must compare
        // against that exact value.
        assertEquals(View.INVISIBLE, frontDoor.findViewById(R.id.ivZoneTrouble).getVisibility());
        View camera = row(activity, R.id.tvZoneName, "Hall camera");
        assertEquals(View.VISIBLE, camera.findViewById(R.id.clLastImage).getVisibility());
        // The keypad only has to be listed; finding the row is the whole check.
        row(activity, R.id.tvKeypadName, "Entrance keypad");
        View pendant = row(activity, R.id.tvPendantName, activity.getString(R.string.pendant) + ", Cleaner");
        assertEquals(View.VISIBLE, pendant.findViewById(R.id.ivPendantTrouble).getVisibility());
        row(activity, R.id.tvAccessTagName, activity.getString(R.string.access_tag) + ", Cleaner");
    }

    /** Opens a device's page from its row and waits for its name. */
    private void open(int nameViewId, String name) {
        // The page loads asynchronously, so the wait needs the name view to exist and to show this
        // name. Matching the name means a page left over from an earlier device cannot satisfy the
        // wait.
        row(activity, nameViewId, name).performClick();
        waitFor(() -> activity.findViewById(R.id.tvDeviceName) != null && name.equals(text(activity.findViewById(R.id.tvDeviceName))));
    }

    /** Renames the open device through its name dialog with the user code. */
    private void rename(String name, String userCode) {
        // Clicking the name row opens the rename dialog. Save is clicked without waiting, so
        // callers either wait for the resulting toast or read the dialog's field errors
        // themselves.
        activity.findViewById(R.id.rlDeviceName).performClick();
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.nameInput)).setText(name);
        ((EditText) dialog.findViewById(R.id.userIdInput)).setText(userCode);
        dialog.findViewById(R.id.btnSave).performClick();
    }

    private void back() {
        // Returns from a device page to the list, as the system back key would.
        activity.onBackPressed();
    }

    @Test
    public void switchesBypassAndZoneNames() {
        // A second lock, after the first in the list: each lock's switch toggles its own lock.
        JsonObject backDoor = server.state.panel(1).output(1).deepCopy();
        // The copy needs its own id and name; otherwise the server could not tell the two locks
        // apart and the row lookups by name would hit the first lock.
        backDoor.addProperty("id", 2);
        backDoor.addProperty("name", "Back door lock");
        server.state.panel(1).outputs.add(backDoor);
        start();
        View plug = row(activity, R.id.tvOutputName, "Garden lights");
        // The plug's switch turns output 0 on in the server. The icon is then read from a fresh
        // row lookup on every poll, because the list may rebuild its rows after the update and
        // leave the earlier view stale.
        plug.findViewById(R.id.ibOutputSwitch).performClick();
        waitForToast(activity.getString(R.string.success));
        assertTrue(server.state.panel(1).output(0).get("state").getAsBoolean());
        waitFor(() -> shadowOf(((ImageButton) row(activity, R.id.tvOutputName, "Garden lights").findViewById(R.id.ibOutputSwitch))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_power_on);

        View lockSwitch = row(activity, R.id.tvOutputName, "Front door lock").findViewById(R.id.swOutputSwitch);
        // Touch events are sent one at a time so the state between press and release can be
        // checked. Both events use the same position, so together they read as a tap.
        lockSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // A finger put down on the switch asks for nothing yet; lifting it toggles the lock.
        assertTrue(events.stream().noneMatch(event -> event instanceof EventToggleLockRequest));
        lockSwitch.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitForToast(activity.getString(R.string.success));
        String locked = activity.getString(R.string.locked) + "\n" + activity.getString(R.string.door_closed);
        waitFor(() -> locked.equals(text(row(activity, R.id.tvOutputName, "Front door lock").findViewById(R.id.tvOutputStatus))));
        // Index 2 is the back-door copy appended above; its state staying false shows that the
        // front lock's switch toggled only its own lock.
        assertFalse(server.state.panel(1).output(2).get("state").getAsBoolean());

        // The zone's page: its area, which the list asked for as it opened, its temperature,
        // bypass both ways, and its name.
        await(EventReceivedData.class, data -> data.getType() == DataType.Areas && data.getData() instanceof List && !((List<?>) data.getData()).isEmpty());
        // The page takes the zone's area name from the Areas data awaited above, so that data must
        // have arrived before the page opens for the House check to pass.
        open(R.id.tvZoneName, "Front door");
        assertEquals("House", text(activity.findViewById(R.id.tvAreas)));
        // contains rather than equals, because the app adds its own unit and formatting around the
        // value 22.
        assertTrue(text(activity.findViewById(R.id.tvDeviceTemperature)).contains("22"));
        View bypass = activity.findViewById(R.id.imgBtnBypass);
        // With its area armed the panel refuses.
        server.state.panel(1).area(1).addProperty("state", "armed");
        // The panel refuses the bypass while the area is armed, and the button stays enabled. The
        // same button can therefore be pressed again once the area is disarmed.
        bypass.performClick();
        waitForToast(activity.getString(R.string.bypass_error));
        assertTrue(bypass.isEnabled());
        server.state.panel(1).area(1).addProperty("state", "disarmed");
        bypass.performClick();
        waitForToast("Update succeeded");
        assertTrue(server.state.panel(1).zone(0).get("bypass").getAsBoolean());
        // After the first success the button's background is the on drawable; the second click
        // clears the bypass on the server again.
        assertEquals(R.drawable.ic_on, shadowOf(bypass.getBackground()).getCreatedFromResId());
        bypass.performClick();
        waitForToast("Update succeeded");
        assertFalse(server.state.panel(1).zone(0).get("bypass").getAsBoolean());

        // Saving with both fields empty shows the empty-field error on the name. Once the name is
        // filled, saving again moves that error to the user code field, so the name is checked
        // before the code.
        rename("", "");
        Dialog dialog = dialog();
        assertEquals(activity.getString(R.string.error_empty),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.nameWrapper)).getError()));
        ((EditText) dialog.findViewById(R.id.nameInput)).setText("Porch");
        dialog.findViewById(R.id.btnSave).performClick();
        assertEquals(activity.getString(R.string.error_empty),
                String.valueOf(((TextInputLayout) dialog.findViewById(R.id.userIdWrapper)).getError()));
        // Cancel closes this dialog, so the next rename opens a fresh one rather than reusing the
        // fields filled here.
        dialog.findViewById(R.id.btnCancel).performClick();
        rename("Porch", "9999");
        // A wrong user code gives its own error toast and leaves the zone's name unchanged on the
        // server.
        waitForToast(activity.getString(R.string.error_usercode_wrong));
        assertEquals("Front door", server.state.panel(1).zone(0).get("name").getAsString());
        rename("Porch", "1234");
        waitForToast(activity.getString(R.string.success));
        assertEquals("Porch", server.state.panel(1).zone(0).get("name").getAsString());
        // After success the open page shows the new name at once, and after going back the list
        // row does too.
        assertEquals("Porch", text(activity.findViewById(R.id.tvDeviceName)));
        back();
        row(activity, R.id.tvZoneName, "Porch");
    }

    @Test
    public void outputAndKeypadNamesAndThePageOfEachType() {
        // Same pendant and access-tag setup as the typed-list test, so those two rows exist to be
        // opened below.
        JsonObject cleaner = server.state.panel(1).user(2);
        cleaner.addProperty("pendant_allow", true);
        cleaner.addProperty("pendant_id", 123);
        cleaner.addProperty("pendant_battery_low", true);
        cleaner.addProperty("is_access_tag_user", true);
        cleaner.addProperty("access_tag_id", "TAG000001");
        start();

        open(R.id.tvOutputName, "Garden lights");
        rename("Lamps", "1234");
        waitForToast(activity.getString(R.string.success));
        // Each rename is checked against the server entry for that device; outputs are read by
        // index and keypads through the panel's keypad list.
        assertEquals("Lamps", server.state.panel(1).output(0).get("name").getAsString());
        back();
        open(R.id.tvKeypadName, "Entrance keypad");
        rename("Hall keypad", "1234");
        waitForToast(activity.getString(R.string.success));
        assertEquals("Hall keypad", server.state.panel(1).keypads.get(0).get("name").getAsString());
        back();

        // Troubles are listed with what they mean.
        open(R.id.tvZoneName, "Garage door");
        // assertTroubles compares by position, so the garage door's troubles must come in this
        // order: low battery, then open.
        assertTroubles(activity.getString(R.string.low_battery), activity.getString(R.string.device_is_open));
        back();
        open(R.id.tvPendantName, activity.getString(R.string.pendant) + ", Cleaner");
        assertTroubles(activity.getString(R.string.low_battery));
        back();
        // The access-tag page only has to open and close. The final lookup of Lamps shows that the
        // list kept the earlier rename through several page visits.
        open(R.id.tvAccessTagName, activity.getString(R.string.access_tag) + ", Cleaner");
        back();
        row(activity, R.id.tvOutputName, "Lamps");
    }

    /**
     * Checks that the trouble list is visible, has exactly one entry per description, and that
     * entry i's text equals description i. getView is called with a null convertView, so each
     * entry is built from the adapter rather than read from laid-out children.
     */
    private void assertTroubles(String... descriptions) {
        ListView troubles = activity.findViewById(R.id.lvDeviceTroubles);
        assertEquals(View.VISIBLE, troubles.getVisibility());
        assertEquals(descriptions.length, troubles.getAdapter().getCount());
        for (int i = 0; i < descriptions.length; i++) {
            View trouble = troubles.getAdapter().getView(i, null, troubles);
            assertEquals(descriptions[i], text(trouble.findViewById(R.id.tvTroubleDescription)));
        }
    }

    @Test
    public void lockAddedToAndRemovedFromTheLockService() {
        // The account is not registered with the lock service yet.
        server.state.account("user@example.com").assa = null;
        server.state.account("user@example.com").locks.clear();
        signInThroughTheApp();
        activity = Robolectric.buildActivity(DevicesMainActivity.class).setup().get();

        open(R.id.tvOutputName, "Front door lock");
        // The lock page shows the same lock and door states as the list row, but joined by a
        // comma.
        assertEquals(activity.getString(R.string.unlocked) + ", " + activity.getString(R.string.door_closed),
                text(activity.findViewById(R.id.tvLockStatus)));
        assertEquals(activity.getString(R.string.lock_not_registered_in_assa), text(activity.findViewById(R.id.tvRegistration)));
        Button addRemove = activity.findViewById(R.id.btnAddRemoveLock);
        assertEquals(activity.getString(R.string.add_lock_to_assa), text(addRemove));
        addRemove.performClick();
        waitForToast(activity.getString(R.string.lock_added_to_assa));
        // Adding turns the registration text to registered; the server then holds the lock as the
        // account's first lock with the serial checked next.
        assertEquals(activity.getString(R.string.registered_in_assa), text(activity.findViewById(R.id.tvRegistration)));
        assertEquals("4001", server.state.account("user@example.com").locks.get(0).get("serial").getAsString());

        // Reopened with the lock service's locks read anew, the lock can be removed, then added
        // back by the registered user.
        events.clear();
        back();
        // the lock page reads what the list fetched anew as it opens: the locks and the registration
        await(EventGetYaleLocksDone.class, done -> done.getYaleLocks() != null);
        await(EventGetUserRegistrationInAssaInfoDone.class, done -> done.getResponse() != null);
        open(R.id.tvOutputName, "Front door lock");
        // The label is polled because it changes to remove only once the freshly fetched locks and
        // registration reach the page.
        waitFor(() -> activity.getString(R.string.remove_lock_from_assa).equals(text(activity.findViewById(R.id.btnAddRemoveLock))));
        activity.findViewById(R.id.btnAddRemoveLock).performClick();
        waitForToast(activity.getString(R.string.lock_unregistered));
        // Removing empties the account's locks, and the same button, now labelled add, registers
        // the lock again.
        assertTrue(server.state.account("user@example.com").locks.isEmpty());
        activity.findViewById(R.id.btnAddRemoveLock).performClick();
        waitForToast(activity.getString(R.string.lock_added_to_assa));
    }

    /** Signs in through the app's launcher screen, which keeps the session for its other screens. */
    private void signInThroughTheApp() {
        // Starts the app with the MAIN/LAUNCHER intent, as the system would. The wait needs both
        // the app's session and the data repository to hold a current panel, so the devices
        // activity is built only after both are set.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((EditText) main.findViewById(R.id.etUserAccount)).setText("user@example.com");
        ((EditText) main.findViewById(R.id.etPasswordAccount)).setText("secret123");
        main.findViewById(R.id.btnlogin).performClick();
        waitFor(() -> UserSession.getInstance().getCurrentPanel() != null && DataRepo.Companion.get().getCurrentPanel() != null);
    }

    /** Takes a picture with this button, waits for the new picture's dialog and returns it. */
    private Dialog takePicture(View button) {
        button.performClick();
        // The first dialog is the waiting one, which has a cancel button. The new picture's dialog
        // is fetched only after the waiting one closes; fetching it earlier would return the
        // waiting dialog.
        Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting.isShowing());
        assertNotNull(waiting.findViewById(R.id.cancelTakePictureButton));
        waitFor(() -> !waiting.isShowing());
        Dialog newPicture = dialog();
        assertNotNull(newPicture.findViewById(R.id.btnSaveNewPicture));
        return newPicture;
    }

    @Test
    public void cameraPictureTakenThenKeptOrDeleted() {
        start();
        View camera = row(activity, R.id.tvZoneName, "Hall camera");
        String before = text(camera.findViewById(R.id.tvPictureDate));
        Dialog newPicture = takePicture(camera.findViewById(R.id.ibTakePicture));
        // The server holds 3 pictures right after the first one is taken, and again after the
        // second is deleted. Taking stores a picture at once, before save or delete is chosen: 2 →
        // 3, then 3 → 4 → 3.
        assertEquals(3, server.state.panel(1).pictures.size());
        newPicture.findViewById(R.id.btnSaveNewPicture).performClick();
        // Saving changes the row's picture date; the row is looked up again on each poll so the
        // check reads the current view.
        waitFor(() -> !before.equals(text(row(activity, R.id.tvZoneName, "Hall camera").findViewById(R.id.tvPictureDate))));

        newPicture = takePicture(row(activity, R.id.tvZoneName, "Hall camera").findViewById(R.id.ibTakePicture));
        // The newest picture heads the server's list, so the id at index 0 is the one just taken.
        int taken = server.state.panel(1).pictures.get(0).get("id").getAsInt();
        newPicture.findViewById(R.id.btnDeleteNewPicture).performClick();
        waitForToast(activity.getString(R.string.success));
        assertTrue(server.state.panel(1).pictures.stream().noneMatch(picture -> picture.get("id").getAsInt() == taken));
        assertEquals(3, server.state.panel(1).pictures.size());
    }

    @Test
    public void pictureHistoryByDayAndTheViewer() {
        start();
        // The history button opens the camera history, whose rows carry the camera's name.
        row(activity, R.id.tvZoneName, "Hall camera").findViewById(R.id.ibHistory).performClick();
        row(activity, R.id.tvCameraName, "Hall camera");
        // A picture taken here is kept and heads the day of today.
        Dialog newPicture = takePicture(view(activity, R.id.ibCameraTakePicture));
        newPicture.findViewById(R.id.btnSaveNewPicture).performClick();
        // The grid holds 5 items for 3 pictures: a Today header at position 0, the kept picture at
        // 1, and at 2 the header of an earlier day, which is why child 2's header is not Today.
        View today = row(activity, R.id.header, activity.getString(R.string.today));
        RecyclerView grid = activity.findViewById(R.id.recycler);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(0, grid.getChildAdapterPosition(today));
        assertFalse(activity.getString(R.string.today).equals(text(grid.getChildAt(2).findViewById(R.id.header))));

        // The viewer over the kept picture: the alarm pictures after it can't be deleted; the
        // slide show moves on and pauses; the picture is shared; the kept one is deleted.
        grid.getChildAt(1).performClick();
        Dialog viewer = dialog();
        // The pager is found by type, by walking the dialog's view tree.
        ViewPager pager = find(viewer.getWindow().getDecorView(), ViewPager.class);
        assertEquals("Hall camera", text(viewer.findViewById(R.id.pictureOverlayTitle)));
        assertTrue(viewer.findViewById(R.id.ibOverlayDeletePicture).isEnabled());
        viewer.findViewById(R.id.ibOverlayPlayPause).performClick();
        // Play moves the slides on over time. By position 2 an alarm picture is shown, and delete
        // is disabled for it.
        waitFor(() -> pager.getCurrentItem() == 2);
        assertFalse(viewer.findViewById(R.id.ibOverlayDeletePicture).isEnabled());
        viewer.findViewById(R.id.ibOverlayPlayPause).performClick();
        // After pause, three more seconds of main-looper time pass with the position still at 2,
        // showing the slide show stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(2, pager.getCurrentItem());

        viewer.findViewById(R.id.ibOverlaySharePicture).performClick();
        // The share goes out as a chooser that wraps the SEND intent. The one-element array lets
        // the polling lambda keep the started intent, since a lambda cannot assign a local
        // variable.
        Intent[] shared = new Intent[1];
        waitFor(() -> (shared[0] = shadowOf(activity).getNextStartedActivity()) != null);
        Intent send = shared[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Alarm picture", send.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image goes out as a content URI under the app's file provider authority.
        assertEquals("com.galvinix.gatewaymobile.provider", image.getAuthority());

        // Position 0 is the kept picture, which is still at the head of the server's list, so its
        // id is the one that must disappear.
        pager.setCurrentItem(0);
        int kept = server.state.panel(1).pictures.get(0).get("id").getAsInt();
        viewer.findViewById(R.id.ibOverlayDeletePicture).performClick();
        waitForToast(activity.getString(R.string.picture_deleted));
        assertTrue(server.state.panel(1).pictures.stream().noneMatch(picture -> picture.get("id").getAsInt() == kept));
        viewer.findViewById(R.id.ibCloseViewer).performClick();
        waitFor(() -> !viewer.isShowing());

        // Back on the list, the camera's page takes a picture too and opens the history.
        back();
        open(R.id.tvZoneName, "Hall camera");
        // Opening the camera page shows no new dialog; the latest one is still the closed viewer.
        assertEquals(viewer, ShadowDialog.getLatestDialog());
        takePicture(activity.findViewById(R.id.ibTakePicture)).findViewById(R.id.btnSaveNewPicture).performClick();
        activity.findViewById(R.id.ibCameraHistory).performClick();
        row(activity, R.id.header, activity.getString(R.string.today));
    }

    /**
     * Depth-first search that returns the first view of the given type, the starting view
     * included, or null when no view in the tree matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
