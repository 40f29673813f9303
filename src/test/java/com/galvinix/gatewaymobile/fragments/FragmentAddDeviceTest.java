/*
 * Drives the add-device wizard inside MainActivity under Robolectric. Tests sign in, reach the
 * wizard from the areas screen's add menu and move it on with its OK button. At each step they
 * check the subtitle shown and what the server received. The scanner opens only after the camera
 * permission request is answered by hand, and a decoded code is handed straight to the scanner
 * fragment as a ZXing Result. Helpers find wizard views through the fragment tagged
 * fragmentAddDevice, and server lists are read under the server state's lock.
 */
package com.galvinix.gatewaymobile.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.activities.MainActivityTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * The add-device wizard from the areas screen's add button: the QR scanner behind the camera
 * permission, adding a device by its code through the device's steps, DECT pairing, and the list
 * of devices the panel found.
 */
public class FragmentAddDeviceTest extends MainActivityTestBase {

    /** A camera PIR (type 0x37), id 1234567 once the code's first three id characters are dropped. */
    private static final String CAMERA_PIR = "CR-R-37-01-ABC1234567";
    /** A DECT indoor siren (type 0x45, an output). */
    private static final String DECT_SIREN = "CR-D-45-01-ABC7654321";

    /**
     * Looks views up inside the wizard fragment's view. screen() can return null, so this throws
     * if the wizard is not showing yet; the waits therefore check for the fragment first.
     */
    private View wizard(int id) {
        return screen("fragmentAddDevice").getView().findViewById(id);
    }

    private String subtitle() {
        return ((TextView) wizard(R.id.tvSubTitleCenterAddDevice)).getText().toString();
    }

    private void next() {
        // OK moves the wizard one step on; idle() lets queued main-thread work run before the
        // caller reads the subtitle.
        wizard(R.id.btnOk).performClick();
        idle();
    }

    /** Opens the scanner from the areas screen's add menu, answering the camera permission. */
    private void openScanner(boolean grant) {
        // The add button and the Add device choice make MainActivity ask for the camera
        // permission, which is then answered.
        click(R.id.cbAddDevice);
        choose("Add device");
        answerCameraRequest(grant);
    }

    /** Answers MainActivity's camera permission request as the system does. */
    private void answerCameraRequest(boolean grant) {
        // Reads the request the activity made and grants the permission in the application only
        // when allowed. It then calls back with one result for the single requested permission.
        // The grant comes first so that a permission check inside the callback sees it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        idle();
    }

    /** Scans the code: the scanner hands each decoded text on as ZXing does, then the wizard asks for the panel's devices. */
    private void scan(String code) {
        openScanner(true);
        ((FragmentScanner) screen("fragmentScanner")).handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        // Waiting until the progress bar is no longer visible means the wizard's request for the
        // panel's devices has finished before the test types into the fields.
        waitFor(() -> screen("fragmentAddDevice") != null && wizard(R.id.etDeviceName) != null
                && wizard(R.id.etDeviceName).getVisibility() == View.VISIBLE
                && wizard(R.id.pbSubmitAddDevice).getVisibility() != View.VISIBLE);
        settle();
    }

    private JsonObject serverDevice(String deviceId) {
        // Read under the state's lock because the server may change these lists while the app's
        // requests run; returns null when no wizard device has that id.
        synchronized (server.state) {
            for (JsonObject device : server.state.panel(1).wizardDevices) {
                if (device.get("device_id").getAsString().equals(deviceId)) return device;
            }
        }
        return null;
    }

    @Test
    public void scannerOpensOnlyWithTheCameraPermissionAndHandsTheCodeToTheWizard() {
        signIn();
        // Denied: a permission-denied toast appears and no scanner fragment is added.
        openScanner(false);
        assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(screen("fragmentScanner"));

        openScanner(true);
        // Granted: the scanner fragment's view is the ZXing scanner view itself.
        assertTrue(screen("fragmentScanner").getView() instanceof ZXingScannerView);
        ((FragmentScanner) screen("fragmentScanner")).handleResult(new Result(CAMERA_PIR, null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> screen("fragmentAddDevice") != null && wizard(R.id.etDeviceName) != null
                && wizard(R.id.etDeviceName).getVisibility() == View.VISIBLE);
        // After the hand-off the scanner is gone from the fragment manager, and the wizard opens
        // on its device-info step with the scanned code already in the code field.
        assertNull("The scanner left the back stack", activity.getSupportFragmentManager().findFragmentByTag("fragmentScanner"));
        assertEquals(CAMERA_PIR, ((EditText) wizard(R.id.etDeviceCode)).getText().toString());
        assertEquals(activity.getString(R.string.device_info), subtitle());
    }

    @Test
    public void cameraPirAddedByCodeThroughRoomPetCameraAndStaySteps() {
        signIn();
        scan(CAMERA_PIR);
        ((EditText) wizard(R.id.etDeviceName)).setText("Hall camera");
        // For this code the wizard runs the room size, pet, camera mode and stay steps in that
        // order. The pet step is passed with no choice, and the server records that as false.
        next();
        assertEquals(activity.getString(R.string.room_size_subtitle), subtitle());
        ((RadioGroup) wizard(R.id.rgSizeRoom)).check(R.id.rbOverFifty);
        next();
        assertEquals(activity.getString(R.string.pet), subtitle());
        next();
        assertEquals(activity.getString(R.string.camera_mode_title), subtitle());
        ((RadioGroup) wizard(R.id.rgCameraMode)).check(R.id.rbVideo);
        next();
        assertEquals(activity.getString(R.string.stay_mode_title), subtitle());
        ((RadioGroup) wizard(R.id.rgStayMode)).check(R.id.rbYes);
        next();
        waitFor(() -> subtitle().equals(activity.getString(R.string.finish_setup_title)));

        // Each answer reaches the server: over fifty becomes xlarge, the video mode becomes video,
        // and the stay yes becomes true.
        JsonObject device = serverDevice("1234567");
        assertEquals("Hall camera", device.get("name").getAsString());
        assertEquals(55, device.get("type").getAsInt());
        assertEquals("xlarge", device.get("roomSize").getAsString());
        assertFalse(device.get("hasPet").getAsBoolean());
        assertEquals("video", device.get("cameraMode").getAsString());
        assertTrue(device.get("stayMode").getAsBoolean());
        // On the finish step OK is hidden, so add-another is the way onward.
        assertEquals(View.INVISIBLE, wizard(R.id.btnOk).getVisibility());

        // Back on the code step, the same code is now known to the panel: the wizard says so and
        // returns to the areas.
        wizard(R.id.btnAddAnotherDevice).performClick();
        idle();
        answerCameraRequest(true);
        ((FragmentScanner) screen("fragmentScanner")).handleResult(new Result(CAMERA_PIR, null, null, BarcodeFormat.QR_CODE));
        waitFor(() -> screen("fragmentMain") != null);
        assertEquals(activity.getString(R.string.device_exist), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeStepChecksItsFieldsAndAnUnreadableCodeIsRefused() {
        signIn();
        scan(CAMERA_PIR);
        EditText code = (EditText) wizard(R.id.etDeviceCode);
        EditText name = (EditText) wizard(R.id.etDeviceName);
        // With the name empty, the name field is flagged first. Once a name is given, a code
        // without dashes fails the format check and the wizard stays on device info.
        next();
        assertEquals(activity.getString(R.string.emptyField_error), name.getError().toString());
        name.setText("Porch");
        code.setText("CR37");
        next();
        assertEquals(activity.getString(R.string.error_format), code.getError().toString());
        assertEquals(activity.getString(R.string.device_info), subtitle());

        // A two-part code gives no device type: the wizard goes on to the stay step, the server
        // can't read it and the step stays for another try.
        code.setText("CR-37");
        // A dashed code passes the format check and moves on to the stay step. Submitting from
        // there fails with a toast, keeps the stay step, and leaves the server's wizard list
        // empty.
        next();
        assertEquals(activity.getString(R.string.stay_mode_title), subtitle());
        next();
        waitFor(() -> wizard(R.id.pbSubmitAddDevice).getVisibility() != View.VISIBLE);
        assertEquals(activity.getString(R.string.action_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.stay_mode_title), subtitle());
        synchronized (server.state) {
            assertTrue(server.state.panel(1).wizardDevices.isEmpty());
        }
    }

    @Test
    public void dectDevicePairsInStagesThenIsAdded() {
        signIn();
        scan(DECT_SIREN);
        ((EditText) wizard(R.id.etDeviceName)).setText("Siren");
        next();
        // For this code the next step is pairing. OK stays disabled until the stage text reaches
        // stage 3, by which point the panel holds one DECT device.
        assertEquals(activity.getString(R.string.dect_pairing_title), subtitle());
        waitFor(() -> wizard(R.id.btnOk).isEnabled());
        String stages = ((TextView) wizard(R.id.tvShowStage)).getText().toString();
        assertTrue(stages, stages.contains(activity.getString(R.string.stage3)));
        synchronized (server.state) {
            assertEquals(1, server.state.panel(1).dectDevices.size());
        }
        next();
        waitFor(() -> subtitle().equals(activity.getString(R.string.finish_setup_title)));
        assertEquals("Siren", serverDevice("7654321").get("name").getAsString());
    }

    @Test
    public void dectDeviceAlreadyPairedGoesBackToTheCode() {
        synchronized (server.state) {
            // Seeded before sign-in so the panel's DECT list already holds this device when
            // pairing is asked for.
            server.state.panel(1).dectDevices.add(new Gson().fromJson(
                    "{\"id\":900,\"name\":\"Old siren\",\"ipud\":\"76:54:32:1\"}", JsonObject.class));
        }
        signIn();
        scan(DECT_SIREN);
        ((EditText) wizard(R.id.etDeviceName)).setText("Siren");
        next();
        // The wizard returns to the device-info step with the already-pairing toast, and the
        // panel's learning flag stays off.
        waitFor(() -> subtitle().equals(activity.getString(R.string.device_info)));
        assertEquals(activity.getString(R.string.device_already_pairing), ShadowToast.getTextOfLatestToast());
        synchronized (server.state) {
            assertFalse(server.state.panel(1).dectLearning);
        }
    }

    @Test
    public void newDevicesListedThenCleared() {
        synchronized (server.state) {
            JsonObject found = new Gson().fromJson(
                    "{\"31\":{\"state\":0,\"config\":{\"name\":\"Kitchen PIR\",\"type\":49,\"zone\":7}},"
                            + "\"32\":{\"state\":2,\"config\":{\"name\":\"Back door\",\"type\":50,\"zone\":8}}}", JsonObject.class);
            // Two found devices keyed by id, each with a state and a config; with this set the
            // list is shown, unlike the next test's single device in state 1.
            server.state.panel(1).newDevices = found;
        }
        signIn();
        click(R.id.cbAddDevice);
        choose("New devices");
        settle();
        // The wait needs the list laid out with both rows before they are read by name.
        waitFor(() -> screen("fragmentAddDevice") != null && wizard(R.id.lvNewDevices).getVisibility() == View.VISIBLE
                && ((ListView) wizard(R.id.lvNewDevices)).getChildCount() == 2);
        ListView list = (ListView) wizard(R.id.lvNewDevices);
        assertTrue(row(list, "Kitchen PIR") != null && row(list, "Back door") != null);
        assertEquals(activity.getString(R.string.new_device_title), subtitle());

        // Clean empties the server's new devices, and the wizard hides the list (GONE) and shows
        // the no-devices text.
        wizard(R.id.btnCleanDevice).performClick();
        waitFor(() -> wizard(R.id.tvNoDevices).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        synchronized (server.state) {
            assertEquals(0, server.state.panel(1).newDevices.size());
        }
    }

    @Test
    public void allNewDevicesDoneOffersToClose() {
        synchronized (server.state) {
            // A single device in state 1 brings up an AlertDialog instead of the list; its
            // positive button closes the wizard back to the main screen.
            server.state.panel(1).newDevices = new Gson().fromJson(
                    "{\"31\":{\"state\":1,\"config\":{\"name\":\"Kitchen PIR\",\"type\":49,\"zone\":7}}}", JsonObject.class);
        }
        signIn();
        click(R.id.cbAddDevice);
        choose("New devices");
        settle();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> screen("fragmentMain") != null);
    }
}
