/*
 * Exercises IpCameraMainActivity's screens against the test server's panel data: the camera list
 * and its empty state, the live stream with full screen and pinch zoom, motion detection,
 * push-to-talk, firmware upgrade, rename, delete, video events, and adding Wi-Fi and Bluetooth
 * cameras. Most tests call open() to sign in and build the activity, then act through list rows,
 * popup menus chosen by title, and dialogs. The panel's JSON is shared both ways: tests edit it
 * before opening to change what the app loads, and read it afterwards through porch() to see what
 * the app sent. Activities the app starts are built by hand from their recorded intents.
 */
package com.galvinix.gatewaymobile.ip_camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import stubs.devices.BleCamera;
import stubs.devices.WifiNetworks;

/**
 * The IP cameras screen from its start, signed in at home, against the server stand-in with its
 * camera CAMDEV0001 (uid-0001) and that camera's video events, and the Wi-Fi and Bluetooth camera
 * stand-ins to add.
 */
public class IpCameraMainActivityTest extends CameraScreenTestBase {

    @Override
    protected int navHost() {
        return R.id.nav_host_fragment;
    }

    /**
     * Tests both edit and read the first camera's device object through this, relying on it
     * reflecting the server's current data.
     */
    private JsonObject porch() {
        return server.state.panel(1).cameras.get(0).getAsJsonObject("device");
    }

    /**
     * Signs in at home before building the activity, so the activity starts with a session already
     * in place.
     */
    private void open() {
        signInAtHome();
        activity = Robolectric.buildActivity(IpCameraMainActivity.class).setup().get();
    }

    /** Picks the item of that title in the popup menu on screen. */
    private void choose(String title) {
        // The popup's content view is a ListView whose adapter items are MenuItems; the loop
        // clicks the first item whose title matches exactly and fails the test if none does.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // A null view is passed, with the position used as both position and id.
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("No menu item " + title);
    }

    /** Opens the camera at the top of the list: its screen and its stream fragment. */
    private ExoPlayerStreamCameraFragment openPorchCamera() {
        open();
        row(0).performClick();
        screen(IpCameraFragment.class);
        // The stream is a child fragment of the IpCameraFragment screen, looked up by its
        // container id.
        return (ExoPlayerStreamCameraFragment) screen().getChildFragmentManager().findFragmentById(R.id.streamFragment);
    }

    private Player player(ExoPlayerStreamCameraFragment stream) {
        PlayerView view = stream.requireView().findViewById(R.id.videoView);
        // The player is attached to the view some time after the fragment appears, so this waits
        // until it is non-null.
        waitFor(() -> view.getPlayer() != null);
        return view.getPlayer();
    }

    @Test
    public void listsTheCamerasWithTheirStateOrTheEmptyState() {
        // signed in on the main screen, its menu's IP cameras item
        MainActivity main = signInOnTheMainScreen();
        main.findViewById(R.id.llIpCamerasItem).performClick();
        activity = Robolectric.buildActivity(IpCameraMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View porchRow = row(0);
        assertEquals("Porch camera", ((TextView) porchRow.findViewById(R.id.nameTv)).getText().toString());
        // An online, streaming camera hides its state label and shows the eye icon and the play
        // icon.
        assertEquals(View.INVISIBLE, porchRow.findViewById(R.id.stateTv).getVisibility());
        assertEquals(View.VISIBLE, porchRow.findViewById(R.id.eyeIv).getVisibility());
        assertEquals(R.drawable.ic_play_btn, shadowOf(((ImageView) porchRow.findViewById(R.id.playIv)).getDrawable()).getCreatedFromResId());

        // Flipping online and streaming in the server data and building a fresh activity makes the
        // list load the camera as offline, which shows the state label and the no-video icon.
        porch().addProperty("online", false);
        porch().addProperty("streaming", false);
        activity = Robolectric.buildActivity(IpCameraMainActivity.class).setup().get();
        // The list is filled asynchronously, so the new state is waited for before the other views
        // are checked.
        waitFor(() -> row(0).findViewById(R.id.stateTv).getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.eyeIv).getVisibility());
        assertEquals(R.drawable.ic_no_video, shadowOf(((ImageView) row(0).findViewById(R.id.playIv)).getDrawable()).getCreatedFromResId());

        // With no cameras the list shows the error text, and the retry button is relabelled to add
        // a first camera.
        server.state.panel(1).cameras.clear();
        activity = Robolectric.buildActivity(IpCameraMainActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.errorTextView);
        waitFor(() -> message.isShown());
        assertEquals(activity.getString(R.string.no_ip_cameras), message.getText().toString());
        assertEquals(activity.getString(R.string.add_first_ip_camera), ((TextView) activity.findViewById(R.id.tryAgainBtn)).getText().toString());
    }

    @Test
    public void opensACameraAndPlaysItsLiveStream() {
        ExoPlayerStreamCameraFragment stream = openPorchCamera();
        Player player = player(stream);
        // The live stream URL is the server address, then /media/streams/, the camera's uid and
        // live.rtmp.
        assertEquals(server.address() + "/media/streams/uid-0001/live.rtmp",
                player.getCurrentMediaItem().playbackProperties.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // the stand-in's stream loads: the player gets ready and the spinner goes
        waitFor(() -> player(stream).getPlaybackState() >= Player.STATE_READY);
        assertFalse(stream.requireView().findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void goesFullScreenAndBack() {
        ExoPlayerStreamCameraFragment stream = openPorchCamera();
        player(stream);
        View controls = screen().requireView().findViewById(R.id.llControls);
        // The full-screen icon toggles: the first click hides the camera controls and the action
        // bar, the second brings both back.
        stream.requireView().findViewById(R.id.exo_fullscreen_icon).performClick();
        assertTrue(stream.getFullscreen());
        assertEquals(View.GONE, controls.getVisibility());
        assertFalse(activity.getSupportActionBar().isShowing());

        stream.requireView().findViewById(R.id.exo_fullscreen_icon).performClick();
        assertFalse(stream.getFullscreen());
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void pinchZoomsInAndOut() {
        ExoPlayerStreamCameraFragment stream = openPorchCamera();
        player(stream);
        stream.requireView().findViewById(R.id.exo_fullscreen_icon).performClick();
        View video = stream.requireView().findViewById(R.id.videoView);

        // Fingers moving from 200 to 400 apart is a spread, which zooms in and leaves roi_current
        // in the camera's user_data; 600 to 200 is a pinch that zooms out and removes it.
        pinch(video, 200, 400);
        waitForToast(activity.getString(R.string.zooming_in));
        waitFor(() -> porch().getAsJsonObject("user_data").has("roi_current"));

        pinch(video, 600, 200);
        waitForToast(activity.getString(R.string.zooming_out));
        waitFor(() -> !porch().getAsJsonObject("user_data").has("roi_current"));
    }

    /** Two fingers on the view, from that distance apart to that one, then lifted. */
    private void pinch(View view, float from, float to) {
        // Both fingers sit on a horizontal line through (500, 400), each half the span from the
        // centre; events are timed from the first, with moves every 20 ms, the second finger
        // lifted at 120 ms and the first at 140 ms.
        long down = SystemClock.uptimeMillis();
        float x = 500;
        float y = 400;
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, y, x, y, 1));
        // Pointer index 1 is packed into the action's index bits, marking the second finger as the
        // one going down; in the same event the first finger moves from the centre out to its
        // side.
        view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - from / 2, y, x + from / 2, y, 2));
        for (int step = 1; step <= 5; step++) {
            // Five steps move the span evenly; for 200 to 400 the spans are 240, 280, 320, 360 and
            // 400, so the last move ends on the target.
            float span = from + (to - from) * step / 5;
            view.dispatchTouchEvent(touch(down + step * 20, MotionEvent.ACTION_MOVE, x - span / 2, y, x + span / 2, y, 2));
        }
        view.dispatchTouchEvent(touch(down + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - to / 2, y, x + to / 2, y, 2));
        // With one pointer only x0 and y0 are used, so the x1 passed here has no effect.
        view.dispatchTouchEvent(touch(down + 140, MotionEvent.ACTION_UP, x - to / 2, y, x - to / 2, y, 1));
    }

    /**
     * Builds a touch event with the given number of pointers, ids 0 upward; pointer 0 takes (x0,
     * y0) and every other pointer (x1, y1). Down time and event time are both the given time, with
     * pressure, size and precision 1 and no meta state, buttons, device, edge flags, source or
     * flags.
     */
    private static MotionEvent touch(long time, int action, float x0, float y0, float x1, float y1, int pointers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = i == 0 ? y0 : y1;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(time, time, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void switchesMotionDetectionOnAndOff() {
        openPorchCamera();
        View motion = screen().requireView().findViewById(R.id.switchMotionDetection);
        // Reading the switch's starting state and toggling to the opposite and back lets the test
        // pass whichever way the camera starts.
        boolean wasOn = ((Switch) motion).isChecked();
        for (boolean on : new boolean[] {!wasOn, wasOn}) {
            long now = SystemClock.uptimeMillis();
            // The tap is sent as raw down and up events at (5, 5), 50 ms apart.
            motion.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
            motion.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
            waitForToast(activity.getString(on ? R.string.motion_detection_on : R.string.motion_detection_off));
            assertEquals(on, ((Switch) motion).isChecked());
            // The server's recording flag must follow the switch each time, so the change reached
            // the camera's data and not only the view.
            assertEquals(on, porch().get("recording").getAsBoolean());
        }
    }

    @Test
    public void pushToTalkRecordsAndUploads() throws Exception {
        // The record-audio permission is granted before the screen opens, so the intercom button
        // can start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        openPorchCamera();
        ToggleButton talk = screen().requireView().findViewById(R.id.tBtnIntercom);
        talk.performClick();
        waitForToast("Press again to stop recording");
        // the microphone: what the recorder writes to its file
        Files.write(new File(activity.getCacheDir(), "audio.aac").toPath(), new byte[1234]);
        talk.performClick();
        waitFor(() -> porch().has("last_audio_bytes"));
        // The check asks only that more than the file's 1234 bytes reached the server.
        assertTrue(porch().get("last_audio_bytes").getAsInt() > 1234);
    }

    @Test
    public void offersTheFirmwareUpgrade() {
        // The flag is set before the camera opens, so loading the camera brings the upgrade
        // prompt.
        porch().getAsJsonObject("firmware").addProperty("upgrade_confirmation_needed", true);
        openPorchCamera();
        // the prompt comes with the camera's details
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(R.string.update_available)
                .equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Camera upgraded");
        // Confirming the prompt clears the flag in the server data.
        assertFalse(porch().getAsJsonObject("firmware").get("upgrade_confirmation_needed").getAsBoolean());
    }

    @Test
    public void renamesACamera() {
        open();
        // The row's options icon opens a popup menu, from which choose() clicks Edit.
        row(0).findViewById(R.id.optionsIv).performClick();
        choose("Edit");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.nameInput)).setText("Front door camera");
        // The rename dialog's confirm button uses the confirmPasscodeButton id.
        dialog.findViewById(R.id.confirmPasscodeButton).performClick();
        waitForToast(activity.getString(R.string.camera_updated));
        // The new name reaches the row asynchronously, so it is polled.
        waitFor(() -> "Front door camera".equals(((TextView) row(0).findViewById(R.id.nameTv)).getText().toString()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void deletesACamera() {
        open();
        row(0).findViewById(R.id.optionsIv).performClick();
        choose("Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(activity.getString(R.string.camera_deleted));
        // The deletion is checked in the server data first, then on screen, where the empty state
        // appears.
        assertTrue(server.state.panel(1).cameras.isEmpty());
        TextView message = activity.findViewById(R.id.errorTextView);
        waitFor(() -> message.isShown());
        assertEquals(activity.getString(R.string.no_ip_cameras), message.getText().toString());
    }

    @Test
    public void listsTheVideoEventsAndPlaysOne() {
        open();
        row(0).findViewById(R.id.optionsIv).performClick();
        // This menu title comes from a string resource, unlike the literal Edit and Delete titles.
        choose(activity.getString(R.string.label_video_events));
        screen(IpCameraVideoEventsFragment.class);
        // The event is read from row 1, and its zone name is the camera's name.
        View event = row(1);
        assertEquals("Porch camera", ((TextView) event.findViewById(R.id.tvZoneName)).getText().toString());
        event.performClick();

        // Clicking an event starts VideoActivity with event_id_arg and video_name_arg extras; the
        // test builds it from that intent, and the playback URL is the server address,
        // /media/videos/, the event id and the video name.
        Intent played = shadowOf(activity).getNextStartedActivity();
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, played).setup().get();
        ExoPlayerStreamCameraFragment stream = (ExoPlayerStreamCameraFragment) video.getSupportFragmentManager().findFragmentById(R.id.streamFrag);
        String eventId = played.getStringExtra("event_id_arg");
        assertEquals(server.address() + "/media/videos/" + eventId + "/" + played.getStringExtra("video_name_arg"),
                player(stream).getCurrentMediaItem().playbackProperties.uri.toString());
    }

    @Test
    public void addMenuLeadsToTheWifiOrTheBluetoothSetUp() {
        open();
        row(0);
        activity.findViewById(R.id.fab).performClick();
        choose("Wi-Fi camera");
        screen(WifiIpCamerasFragment.class);

        // Back returns from the Wi-Fi list to the camera list, where the add menu is opened again.
        activity.onBackPressed();
        screen(IpCamerasListFragment.class);
        activity.findViewById(R.id.fab).performClick();
        choose("Bluetooth camera");
        // The Bluetooth choice first shows a pairing prompt; confirming it leads to the Bluetooth
        // camera list.
        AlertDialog pairing = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.turn_camera_on_bluetooth_pairing), shadowOf(pairing).getMessage().toString());
        pairing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        screen(BleIpCamerasFragment.class);
    }

    @Test
    @Config(shadows = WifiNetworks.Connectivity.class)
    public void addsAWifiCamera() {
        phoneAtHome(camera.ssid);
        open();
        row(0);
        activity.findViewById(R.id.fab).performClick();
        choose("Wi-Fi camera");
        screen(WifiIpCamerasFragment.class);
        assertEquals("SSID: " + camera.ssid, ((TextView) row(0).findViewById(android.R.id.text1)).getText().toString());
        row(0).performClick();
        View settings = screen(WifiCameraSettingsFragment.class);

        // registered in the cloud, on the camera's access point, found there (discovery takes 30 s)
        settings.findViewById(R.id.registerCamBtn).performClick();
        // The 45 leaves room over the discovery time before the Wi-Fi form must show.
        waitFor(() -> settings.findViewById(R.id.containerSetWifi).isShown(), 45);
        // At this point the phone is on the camera's access point, reported with its SSID in
        // quotes.
        assertEquals("\"" + camera.ssid + "\"", WifiNetworks.joined());

        settings.findViewById(R.id.btnScanForWifi).performClick();
        Spinner networks = settings.findViewById(R.id.spinnerSsidList);
        // The spinner is filled once the camera reports the networks it sees, so its count is
        // polled against that list.
        waitFor(() -> networks.getCount() == camera.networksInSight.size());
        assertEquals("HomeNet", networks.getItemAtPosition(0));
        ((EditText) settings.findViewById(R.id.wifiSsidEdit)).setText("HomeNet");
        ((EditText) settings.findViewById(R.id.wifiPassEdit)).setText("home-pass");
        settings.findViewById(R.id.wifiConfigUpdateBtn).performClick();
        waitForToast("Success - Wifi is set!");
        // A successful Wi-Fi set-up returns to the camera list.
        screen(IpCamerasListFragment.class);

        // The new camera is second in the panel's list, after the existing one.
        JsonObject added = server.state.panel(1).cameras.get(1).getAsJsonObject("device");
        assertEquals(camera.deviceId, added.get("device_id").getAsString());
        assertEquals("HomeNet", camera.wifiSsid());
        assertEquals("home-pass", camera.wifiPassword());
        // The camera's cloud API key must be "key-" followed by the device_uid the server
        // assigned.
        assertEquals("key-" + added.get("device_uid").getAsString(), camera.cloudKeys().getAsJsonObject("api").get("key").getAsString());
        // until the list reloads, its second row is the spacer footer, which has no name
        waitFor(() -> {
            TextView name = row(1).findViewById(R.id.nameTv);
            return name != null && "Camera 2".equals(name.getText().toString());
        });
    }

    @Test
    public void addsABluetoothCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // BLE is declared as a system feature and the adapter is enabled, so the app offers and
        // can run the Bluetooth path.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        phoneAtHome();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        // The Bluetooth camera is switched on before scanning starts, and the finally block
        // switches it off even when an assertion fails.
        BleCamera bleCamera = new BleCamera(app);
        bleCamera.switchOn();
        try {
            open();
            row(0);
            activity.findViewById(R.id.fab).performClick();
            choose("Bluetooth camera");
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            screen(BleIpCamerasFragment.class);
            // Rows show the device address as their second line.
            assertEquals(bleCamera.address, ((TextView) row(0).findViewById(android.R.id.text2)).getText().toString());
            row(0).performClick();
            View settings = screen(BleCameraSettingsFragment.class);

            // connected: the camera's clock set, its serial number known
            waitFor(() -> !settings.findViewById(R.id.progressBarIpCam).isShown());
            settings.findViewById(R.id.registerCamBtn).performClick();
            waitForToast(activity.getString(R.string.camera_registered));
            JsonObject added = server.state.panel(1).cameras.get(1).getAsJsonObject("device");
            // The device_id is the Bluetooth address without colons, so 12:34:56:78:9A:BC would be
            // stored as 123456789ABC.
            assertEquals(bleCamera.address.replace(":", ""), added.get("device_id").getAsString());
            assertEquals("key-" + added.get("device_uid").getAsString(), bleCamera.cloudKey());
            // The camera's clock, in seconds, must be within 60 seconds of the phone's current
            // time.
            assertEquals(System.currentTimeMillis() / 1000, bleCamera.clockSeconds(), 60);

            ((EditText) settings.findViewById(R.id.wifiSsidEdit)).setText("HomeNet");
            ((EditText) settings.findViewById(R.id.wifiPassEdit)).setText("home-pass");
            settings.findViewById(R.id.wifiConfigUpdateBtn).performClick();
            screen(IpCamerasListFragment.class);
            // The request log shows that the Wi-Fi set-up call reached the camera over Bluetooth.
            assertTrue(bleCamera.requests().contains("Camera.Connectivity.Wifi.Setup"));
        } finally {
            bleCamera.switchOff();
        }
    }
}
