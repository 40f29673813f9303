/*
 * Runs a step-by-step wizard for adding a device, or a control panel, inside a ViewFlipper. Each
 * step is a WizardAddDevice subclass wrapped in a WizardNode. The nodes form a doubly linked list
 * whose order matches the flipper's child views, and `move` always points at the step on screen.
 * Each set...Mode method writes addDeviceProcess.stage. The OK button switches on that stage to
 * pick the next step, and Cancel walks back through the list. Web-service singletons are given
 * this fragment as their callback, and their results come back through the on...Complete and
 * on...Failed methods, which update the progress bar and the current step.
 */
package com.galvinix.gatewaymobile.fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.AddDeviceProcess;
import com.galvinix.gatewaymobile.classes.AddPanelProcess;
import com.galvinix.gatewaymobile.classes.WizardAddDevice;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceCameraMode;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceCode;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceDectPairing;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceFinish;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceFurSize;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceIsPet;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceNewDevices;
import com.galvinix.gatewaymobile.classes.WizardAddDevicePetSize;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceRoomSize;
import com.galvinix.gatewaymobile.classes.WizardAddDeviceStayMode;
import com.galvinix.gatewaymobile.classes.WizardAddPanel;
import com.galvinix.gatewaymobile.classes.WizardNode;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.web_services.WsCleanNewDevices;
import com.galvinix.gatewaymobile.web_services.WsDectDevice;
import com.galvinix.gatewaymobile.web_services.WsDevice;
import com.galvinix.gatewaymobile.web_services.WsLoadNewDevices;
import com.galvinix.gatewaymobile.web_services.WsPanels;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FragmentAddDevice extends FragmentParent implements CallToAddDeviceInterface  {

    private static final String TAG = "FragmentAddDevice";
    /**
     * Holds one child view per wizard node; child index i belongs to the i-th node counted from
     * `first`.
     */
    private ViewFlipper frAddDeviceContainer;
    private Button btnCancel;
    private Button btnOk;
    private ProgressBar pbSubmitAddDevice;
    /**
     * Optional code passed in the "deviceCode" argument and handed to the first code step; it
     * stays null when the fragment has no arguments.
     */
    private String deviceCode;
    /**
     * Answers collected across the steps, plus the current stage number that drives the OK button;
     * created with defaults in onCreateView.
     */
    private AddDeviceProcess addDeviceProcess;
    /**
     * Only assigned in initWizardAddPanel, so addPanelServer relies on the add-panel flow having
     * started.
     */
    private AddPanelProcess addPanelProcess;
    private RelativeLayout rlSubHeader;
    private TextView tvSubTitleCenterAddDevice;
    private LinearLayout llStages;
    /**
     * Six step indicators; index i is the one lit by refreshTracker(i).
     */
    private ArrayList<ImageView> tracker;
    /**
     * Head of the node list, rebuilt by each init method.
     */
    private WizardNode first;
    /**
     * Most recently built step, which setUpItem wraps into the next node.
     */
    private WizardAddDevice wizardAddDevice;
    /**
     * Current node; null until onActivityCreated starts one of the wizards, so most handlers
     * assume it is set.
     */
    private WizardNode move;
    /**
     * Fades shared by setScannerMode and cancelScannerMode, built once in onCreateView.
     */
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;


    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public FragmentAddDevice() {

    }

    @Override
    public void refreshCurrentScreen() {

    }

    /**
     * Leaving through back also stops any running new-device refresh on the current step.
     */
    @Override
    public void doBack() {

        stopRefreshNewDevicesIfNeeded();

    }

    @Override
    protected void getActionError() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments deviceCode keeps its null default.
        if (getArguments() != null) {
            deviceCode = getArguments().getString("deviceCode");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Defaults for the process object; the wizard steps work on this same instance afterwards.
        boolean hasPet = false;
        String petSize = "small";
        String petFurSize = "picture";
        boolean nofPets = false;
        String roomSize = "long";

        View v = inflater.inflate(R.layout.fragment_add_device_wizzard, container, false);

        pbSubmitAddDevice = v.findViewById(R.id.pbSubmitAddDevice);
        addDeviceProcess = new AddDeviceProcess("medium", hasPet, petSize, petFurSize, nofPets, roomSize);
        fadeIn = GlobalMethods.initFading();
        fadeOut = GlobalMethods.initFadingOut();
        rlSubHeader = v.findViewById(R.id.rlSubHeader);
        tvSubTitleCenterAddDevice = v.findViewById(R.id.tvSubTitleCenterAddDevice);
        llStages = v.findViewById(R.id.llStages);
        frAddDeviceContainer = v.findViewById(R.id.frPanicSettingsContainer);
        btnCancel = v.findViewById(R.id.btnCancel);
        btnCancel.setSelected(true);
        // Cancel steps back one node, or hands back to the host when already at the first node
        // (see gotoBack).
        btnCancel.setOnClickListener(v12 -> gotoBack());

        // Must run before refreshTracker, which onActivityCreated calls, because refreshTracker
        // iterates this list.
        initTracker(v);

        btnOk = v.findViewById(R.id.btnOk);
        btnOk.setSelected(true);
        btnOk.setOnClickListener(v1 -> {
            // The current step validates its own fields and copies them into addDeviceProcess;
            // when it returns false the click does nothing.
            if (((WizardAddDevice) move.getValue()).validFieldGetInfo()) {
                // Branches on the stage set by the current step's mode. For example, a camera
                // device with a pet goes 0 → 2 (room size) → 3 (is pet) → 4 (pet size) → 8 (fur
                // size) → 5 (camera mode) → 6 (stay mode) → submit. A device whose getDevice() is
                // 0 is submitted straight from stage 0.
                switch (addDeviceProcess.stage) {
                    case 0:
                        //confirm new device
                        if (addDeviceProcess.isDect()){
                            gotoDectPairingMode();
                        }  else {
                            if(addDeviceProcess.getDevice() == 0){
                                sendAddDeviceReq();
                            }else {
                                if (addDeviceProcess.isCamera() || addDeviceProcess.isPir()) {
                                    gotoRoomSizeMode();
                                } else {
                                    gotoStayMode();
                                }
                            }
                        }
                        break;
                    case 2:
                        //room size mode
                        gotoIsPetMode();
                        break;
                    case 3:
                        //is pet mode
                        if (!addDeviceProcess.getHasPet()) {
                            if (addDeviceProcess.isCamera()) {
                                gotoCameraMode();
                            } else {
                                gotoStayMode();
                            }
                        } else {
                            gotoPetSizeMode();
                        }

                        break;
                    case 4:
                        //pet size mode
                        gotoFurSizeMode();
                        break;
                    case 5:
                        //camera mode
                        gotoStayMode();
                        break;
                    case 6:
                        //Stay mode
                        sendAddDeviceReq();
                        break;


                    case 8:
                        //fur size mode
                        if (addDeviceProcess.isCamera()) {
                            gotoCameraMode();
                        } else {
                            gotoStayMode();
                        }
                        break;
                    case 10:
                        //initDectPairingMode
                        if(addDeviceProcess.getDevice() == 0){
                            sendAddDeviceReq();
                        }else {
                            if (addDeviceProcess.isCamera() || addDeviceProcess.isPir()) {
                                gotoRoomSizeMode();
                            } else {
                                gotoStayMode();
                            }
                        }
                        break;

                    case 7:
                        //finish mode
                        initWizard();
                        break;

                    case 11:
                        //Add Panel
                        if (Consts.IS_CONFIGURE_WIFI_BEFORE_ADD_PANEL){
                            try{
                                if(getMyActivity() == null){
                                    return;
                                }
                                if (GlobalMethods.IsNetworkConnected(getMyActivity())){
                                    addPanelServer();
                                }else {
                                    GlobalMethods.showShortTost(getMyActivity(), R.string.error_network_content);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }else {
                            addPanelServer();
                        }
                        break;
                    case 9:
                        //New device mode
                        break;
                    default:
                        break;
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getMyActivity() == null){
            return;
        }
        // Picks the wizard from the "state" argument: "addPanel" and "newDevices" start those
        // single-step flows, and anything else, including no arguments, starts the device code
        // step.
        refreshTracker(0);
        Bundle args = getArguments();
        if (args != null && args.getString("state") != null &&  args.getString("state").equals("addPanel")){
            initWizardAddPanel();
        }else if (args != null && args.getString("state") != null &&  args.getString("state").equals("newDevices")){
            initWizardShowNewDevice();
        }else  {
            initWizard();
        }
    }


    @Override
    public void startScanner(){
        // Delegates to the host, which owns the QR scanner.
        mListener.reopenQRScanner();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public Context getRemoteMyActivity() {
        return getMyActivity();
    }
    /**
     * Posts {"name", "user_code", "control_panel": {"mac", "remote_access_password"}} built from
     * addPanelProcess. The host progress indicator turned on here is turned off in
     * onAddPanelComplete or onAddPanelFailed.
     */
    private void addPanelServer() {
        if(getMyActivity() == null || mListener == null){
            return;
        }

        mListener.toggleAvlPbState(true);

        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("name",addPanelProcess.getPanelName());
            jsonParams.put("user_code",addPanelProcess.getUserCode());
            JSONObject controlPanel =  new JSONObject();
            controlPanel.put("mac",addPanelProcess.getMac());
            controlPanel.put("remote_access_password",addPanelProcess.getRemotePassword());
            jsonParams.put("control_panel", controlPanel);

             // This fragment is passed as the callback for the response.
             WsPanels.getInstance().addPanelRequest(jsonParams.toString(), getMyActivity(), this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if(mListener == null){
            return;
        }
        // Tells the host which mode to show when the fragment becomes visible again; stage 11
        // means the add-panel flow.
        if (addDeviceProcess.stage == 11){
            mListener.setAddPanelMode();
        }else {
            mListener.setAddDeviceMode();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops new-device refreshing while the fragment is not visible.
        stopRefreshNewDevicesIfNeeded();
    }

    private void stopRefreshNewDevicesIfNeeded() {
        // Covers calls made before any wizard has started.
        if(move == null){
            return;
        }
        if (move.getValue() instanceof WizardAddDeviceNewDevices) {
            ((WizardAddDeviceNewDevices) move.getValue()).stopRefreshNewDevice();
        }
    }

    /**
     * Starts a one-node list with no back link. Cancel therefore exits to the host, and OK runs
     * case 11 because setAddPanelMode sets stage 11.
     */
    private void initWizardAddPanel() {
        if(getMyActivity() == null){
            return;
        }

        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        // Clears old step views so flipper children line up with the new single node.
        frAddDeviceContainer.removeAllViews();
        addPanelProcess = new AddPanelProcess();
        wizardAddDevice = new WizardAddPanel(getMyActivity(), this, R.layout.wizard_add_panel, frAddDeviceContainer,addDeviceProcess, addPanelProcess);
        first = new WizardNode(wizardAddDevice);
        move = first;
        ((WizardAddDevice) (move.getValue())).addLayoutView();
        move.setNext(null);
        setAddPanelMode();

    }

    /**
     * Starts a one-node list showing new devices; setNewDeviceMode sets stage 9 and hides both
     * buttons.
     */
    private void initWizardShowNewDevice() {
        if(getMyActivity() == null){
            return;
        }

        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        frAddDeviceContainer.removeAllViews();
        wizardAddDevice = new WizardAddDeviceNewDevices(getMyActivity(), this, R.layout.wizard_add_device_new_devices, frAddDeviceContainer,  addDeviceProcess);
        first = new WizardNode(wizardAddDevice);
        move = first;
        ((WizardAddDevice) (move.getValue())).addLayoutView();
        move.setNext(null);
        setNewDeviceMode();

    }

    /**
     * The order here defines the index used by refreshTracker: ivStage1 is 0 and ivStage6 is 5.
     */
    private void initTracker(View v) {
        tracker = new ArrayList<>();
        tracker.add((ImageView)v.findViewById(R.id.ivStage1));
        tracker.add((ImageView)v.findViewById(R.id.ivStage2));
        tracker.add((ImageView)v.findViewById(R.id.ivStage3));
        tracker.add((ImageView)v.findViewById(R.id.ivStage4));
        tracker.add((ImageView)v.findViewById(R.id.ivStage5));
        tracker.add((ImageView)v.findViewById(R.id.ivStage6));
    }

    /**
     * Lights only the indicator at `sel` and dims the others; for example refreshTracker(2) lights
     * ivStage3. A value outside 0–5 dims all six.
     */
    public void refreshTracker(int sel) {
        if(getMyActivity() == null){
            return;
        }
        for (int i = 0; i < tracker.size(); i++) {
            if (sel == i) {
                tracker.get(i).setImageDrawable(ContextCompat.getDrawable(getMyActivity(),R.drawable.ic_step_on));
            } else {
                tracker.get(i).setImageDrawable(ContextCompat.getDrawable(getMyActivity(),R.drawable.ic_step_off));
            }
        }
    }

    //#region wizard func
    @Override
    public void gotoBack() {
        // Moves to the previous node and calls its setMode, so stage, subtitle and tracker match
        // that step again, then slides the flipper back. At the first node the host handles back
        // instead.
        if (move.hasBack()) {
            move = move.getBack();
            ((WizardAddDevice) (move.getValue())).setMode();
            frAddDeviceContainer.setInAnimation(inFromLeftAnimation());
            frAddDeviceContainer.setOutAnimation(outToRightAnimation());
            frAddDeviceContainer.showPrevious();
            // After showPrevious the current view sits at index i and the view just left at i + 1.
            // Removing it keeps the children in step with the list. For example, [code, room]
            // showing room becomes [code] showing code, so the next setUpItem appends a fresh
            // view.
            int aDeleted = frAddDeviceContainer.indexOfChild(frAddDeviceContainer.getCurrentView());
            frAddDeviceContainer.removeViewAt(aDeleted + 1);

        } else {
            if(mListener != null){
                mListener.onBack();
            }

        }
    }

    @Override
    public void toggleNextBtn(boolean isStatus) {
        // Lets the current step enable or disable OK as its input changes.
        btnOk.setEnabled(isStatus);
    }

    @Override
    public void startPairing() {
        if(getMyActivity() == null){
            return;
        }
        // Starts the DECT pairing process on the server with this fragment as the callback.
        WsDectDevice.getInstance().initDectProcess(getMyActivity(),this);
    }

    @Override
    public void gotoBackPressed() {
        if(mListener != null){
            mListener.onBack();
        }

    }

    @Override
    public void openWifiConfigPanel() {
        if(mListener != null){
            mListener.openWifiConfigPanel();
        }
    }

    @Override
    public void returnToAreas(){
        if(mListener != null){
            mListener.loadAreaScreen();
        }
    }





    @Override
    public void requestCameraPermission() {
        // Request code 1 is the value matched in onRequestPermissionsResult.
        requestPermissions(new String[]{Manifest.permission.CAMERA},
                1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(getMyActivity() == null){
            return;
        }
        // Only request code 1, the camera request, is handled.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // camera permission granted, start the scanner
                    if(move != null && move.getValue() instanceof WizardAddDeviceCode){
                            ((WizardAddDeviceCode)move.getValue()).startScanner();
                    }
                } else {
                    // camera permission denied, notify the user
                    GlobalMethods.showShortTost(getMyActivity(), R.string.permission_denied);
                }
                // On a grant the scanner restarts only if the code step is still current.
                return;
            }
        }
    }

    /**
     * Serialises the collected answers and posts them. The current step's views stay disabled and
     * the progress bar visible until onAddDeviceComplete or onAddDeviceFailed restores them.
     */
    private void sendAddDeviceReq() {
        if(getMyActivity() == null){
            return;
        }
        String postData = convertObjectToJson();
        //init add device request
        WsDevice.getInstance().addDevice(postData, getMyActivity(), this);

        GlobalMethods.toggleViewsOfContainer(((WizardAddDevice) move.getValue()).getLayoutView(), false);
        pbSubmitAddDevice.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a failure toast and lets the new-devices step stop its process; other steps are left
     * alone.
     */
    @Override
    public void cleanNewDeviceFailed() {
        if(getMyActivity() == null){
            return;
        }
        GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.action_failed));
        if (move.getValue() instanceof WizardAddDeviceNewDevices) {
            ((WizardAddDeviceNewDevices) move.getValue()).stopProcess();
        }
    }

    /**
     * Asks the server whether a DECT device exists, with progress shown and the current step's
     * inputs disabled while waiting.
     */
    @Override
    public void initDectPairing() {
        if(getMyActivity() == null){
            return;
        }
        pbSubmitAddDevice.setVisibility(View.VISIBLE);
        WsDectDevice.getInstance().isDectExist(getMyActivity(), this);
        GlobalMethods.toggleViewsOfContainer(((WizardAddDevice) move.getValue()).getLayoutView(), false);

    }


    /**
     * Each goto...Mode method builds one step with its own layout over the shared addDeviceProcess
     * and appends it after the current node with setUpItem.
     */
    private void gotoDectPairingMode() {
        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDeviceDectPairing(getMyActivity(), this, R.layout.wizard_add_device_dect_pairing, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }
    private void gotoRoomSizeMode() {
        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDeviceRoomSize(getMyActivity(), this, R.layout.wizard_add_device_room_size, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }

    private void gotoFurSizeMode() {
        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDeviceFurSize(getMyActivity(), this, R.layout.wizard_add_device_fur_size, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }

    private void gotoPetSizeMode() {
        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDevicePetSize(getMyActivity(), this, R.layout.wizard_add_device_pet_size, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }

    private void gotoIsPetMode() {
        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDeviceIsPet(getMyActivity(), this, R.layout.wizard_add_device_is_pet, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }


    private void gotoCameraMode() {
        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDeviceCameraMode(getMyActivity(), this, R.layout.wizard_add_device_camera_mode, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }

    private void gotoStayMode() {
        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDeviceStayMode(getMyActivity(), this, R.layout.wizard_add_device_stay_mode, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }

    /**
     * Unlike initWizardShowNewDevice, this appends the list after the current step, so back
     * returns to it.
     */
    @Override
    public void gotoNewDevices() {

        if(getMyActivity() == null){
            return;
        }
        wizardAddDevice = new WizardAddDeviceNewDevices(getMyActivity(), this, R.layout.wizard_add_device_new_devices, frAddDeviceContainer,addDeviceProcess);
        setUpItem();
    }


    /**
     * Re-enables the submitting step's views before appending the finish step, so they are usable
     * again if the user navigates back to them.
     */
    @Override
    public void onAddDeviceComplete() {
        if(getMyActivity() == null){
            return;
        }
        GlobalMethods.toggleViewsOfContainer(((WizardAddDevice)move.getValue()).getLayoutView(),true);
        pbSubmitAddDevice.setVisibility(View.INVISIBLE);
        wizardAddDevice = new WizardAddDeviceFinish(getMyActivity(), this, R.layout.wizard_add_device_finish_setup, frAddDeviceContainer, addDeviceProcess);
        setUpItem();
    }

    @Override
    public void loadNewDevices() {
        if(getMyActivity() == null){
            return;
        }
        // An IOException takes the same path as a failed load, so the step still calls
        // showDevices.
        try {
            WsLoadNewDevices.getInstance().getNewDevices(getMyActivity(),this);
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("loadNewDevices","catch");
            onLoadNewDeviceFailed();
        }
    }
    @Override
    public void deleteNewDevices() {
        if(getMyActivity() == null){
            return;
        }
        WsCleanNewDevices.getInstance().deleteNewDevices(getMyActivity(),this);
    }

    /**
     * Fetches the device list; onGetDevicesComplete passes it to the current step for an existence
     * check.
     */
    @Override
    public void getDevices() {
        if(getMyActivity() == null){
            return;
        }

        pbSubmitAddDevice.setVisibility(View.VISIBLE);
        WsDevice.getInstance().getDevices(getMyActivity(),this);

    }

    @Override
    public void onGetDevicesFailed() {
        // Hides the progress bar shown by getDevices and reports the failure.
        if(getActivity() == null){
            return;
        }
        GlobalMethods.showShortTost(getMyActivity(), getString(R.string.action_failed));
        pbSubmitAddDevice.setVisibility(View.GONE);
    }

    @Override
    public void onGetDevicesComplete(String rsp) {
        pbSubmitAddDevice.setVisibility(View.GONE);
        // Only the code and DECT pairing steps check the response; if another step is current, the
        // response is dropped.
        if (move.getValue() instanceof WizardAddDeviceCode || move.getValue() instanceof WizardAddDeviceDectPairing) {
           ((WizardAddDevice) move.getValue()).isDeviceExist(rsp);
        }
    }

    /**
     * Resets the flipper and the node list to the device code step. addDeviceProcess is not
     * recreated here, so it keeps the values from the previous run.
     */
    @Override
    public void initWizard() {
        if(getMyActivity() == null){
            return;
        }
        btnCancel.setVisibility(View.VISIBLE);
        btnOk.setVisibility(View.VISIBLE);
        frAddDeviceContainer.removeAllViews();
        wizardAddDevice = new WizardAddDeviceCode(getMyActivity(), this, R.layout.wizard_add_device_code, frAddDeviceContainer, addDeviceProcess, deviceCode);
        first = new WizardNode(wizardAddDevice);
        move = first;
        ((WizardAddDevice) (move.getValue())).addLayoutView();
        move.setNext(null);
        setDeviceCodeMode();

    }

    /**
     * Builds a flat JSON object with keys code, name, roomSize, hasPet, petSize, furSize,
     * cameraMode and stayMode. Gson writes the Map as one object, so a boolean hasPet becomes JSON
     * true or false; HashMap does not keep key order.
     */
    private String convertObjectToJson() {
        Gson gson = new GsonBuilder().create();
        Map<String, Object> postData = new HashMap<>();
        postData.put("code", addDeviceProcess.getCode());
        postData.put("name", addDeviceProcess.getName());
        postData.put("roomSize",addDeviceProcess.getRoomSize());
        postData.put("hasPet", addDeviceProcess.getHasPet());
        postData.put("petSize", addDeviceProcess.getPetSize());
        postData.put("furSize", addDeviceProcess.getPetFurSize());
        postData.put("cameraMode", addDeviceProcess.getCameraMode());
        postData.put("stayMode", addDeviceProcess.getStayMode());
        return gson.toJson(postData);
    }

    /**
     * Appends wizardAddDevice as a node after `move`, links it back, makes it current, adds its
     * view and slides it in from the right. A next node left over from an earlier back step is
     * replaced, matching the view gotoBack removed. Requires `move` to be set.
     */
    private void setUpItem() {
        WizardNode temp = new WizardNode(wizardAddDevice);
        move.setNext(temp);
        temp.setBack(move);
        move = move.getNext();
        ((WizardAddDevice) (move.getValue())).addLayoutView();
        frAddDeviceContainer.setInAnimation(inFromRightAnimation());
        frAddDeviceContainer.setOutAnimation(outToLeftAnimation());
        frAddDeviceContainer.showNext();
    }
    /**
     * Every set...Mode method sets the tracker index, subtitle, stage number and Cancel label for
     * its step. The first steps label Cancel "cancel" and later ones "back", since gotoBack then
     * moves back instead of exiting.
     */
    @Override
    public void setDectPairingMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(0);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.dect_pairing_title));
        addDeviceProcess.stage = 10;
        btnCancel.setText(getMyActivity().getString(R.string.cancel));
    }

    @Override
    public void setDeviceCodeMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(0);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.device_info));
        addDeviceProcess.stage = 0;
        btnCancel.setText(getMyActivity().getString(R.string.cancel));
    }

    @Override
    public void setRoomSizeMode() {
        if(getMyActivity() == null){
            return;
        }
        // Tracker indices: code, DECT and panel steps use 0, room size 1, the pet questions 2,
        // camera mode 3, stay mode 4, and finish and new devices 5.
        refreshTracker(1);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.room_size_subtitle));
        addDeviceProcess.stage = 2;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setIsPetMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(2);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.pet));
        addDeviceProcess.stage = 3;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setPetSizeMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(2);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.pet_size_title));
        addDeviceProcess.stage = 4;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setFurSizeMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(2);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.fur_size_title));
        addDeviceProcess.stage = 8;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setCameraMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(3);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.camera_mode_title));
        addDeviceProcess.stage = 5;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setStayMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(4);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.stay_mode_title));
        addDeviceProcess.stage = 6;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setFinishSetupMode() {
        // refreshTracker has its own activity check, so calling it before the guard has no effect
        // when detached.
        refreshTracker(5);
        if(getMyActivity() == null){
            return;
        }
        // The finish step hides both buttons.
        btnCancel.setVisibility(View.INVISIBLE);
        btnOk.setVisibility(View.INVISIBLE);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.finish_setup_title));
        addDeviceProcess.stage = 7;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setNewDeviceMode() {
        if(getMyActivity() == null){
            return;
        }
        refreshTracker(5);
        btnCancel.setVisibility(View.INVISIBLE);
        btnOk.setVisibility(View.INVISIBLE);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.new_device_title));
        addDeviceProcess.stage = 9;
        btnCancel.setText(getMyActivity().getString(R.string.back));
    }

    @Override
    public void setAddPanelMode() {
        // Also notifies the host, as onStart does for stage 11.
        if(getMyActivity() == null || mListener == null){
            return;
        }
        refreshTracker(0);
        tvSubTitleCenterAddDevice.setText(getMyActivity().getResources().getString(R.string.add_panel));
        addDeviceProcess.stage = 11;
        btnCancel.setText(getMyActivity().getString(R.string.back));
        mListener.setAddPanelMode();
    }

    @Override
    public void setScannerMode() {
        // Hides the subheader and step indicators while the scanner is on screen.
        rlSubHeader.setVisibility(View.GONE);
        rlSubHeader.startAnimation(fadeOut);
        llStages.setVisibility(View.GONE);
        llStages.startAnimation(fadeOut);
    }

    @Override
    public void cancelScannerMode() {
        // Restores what setScannerMode hid, fading it back in.
        rlSubHeader.setVisibility(View.VISIBLE);
        rlSubHeader.startAnimation(fadeIn);
        llStages.setVisibility(View.VISIBLE);
        llStages.startAnimation(fadeIn);
    }

    @Override
    public void onAddPanelComplete(JSONObject panelJO) {
        if(getMyActivity() == null || mListener == null){
            return;
        }
        // Converts the server's panel JSON to a PanelModel and asks the host to connect to it.
        GlobalMethods.showShortTost(getMyActivity(), getResources().getString(R.string.panel_add_to_sys));


        mListener.toggleAvlPbState(false);
        PanelModel newPanel = new PanelModel();
        newPanel.convertJsonToPanelObject(panelJO);
        mListener.connectPanel(newPanel);
    }

    @Override
    public void onAddPanelFailed(String rsp) {
        if(getMyActivity() == null || mListener == null){
            return;
        }

        // Turns off the progress indicator started in addPanelServer.
        mListener.toggleAvlPbState(false);

        if (getMyActivity() != null) {
            // A response containing "invalid" shows the panel-offline message, any other non-null
            // response is shown as is, and null falls back to a generic error.
            if(rsp != null && rsp.contains("invalid")){
                GlobalMethods.showShortTost(getMyActivity(), R.string.panel_offline);
            }else if (rsp != null) {
                GlobalMethods.showShortTost(getMyActivity(), rsp);
            }else {
                GlobalMethods.showShortTost(getMyActivity(), getResources().getString(R.string.action_error));
            }
        }


    }

    @Override
    public void onAddDeviceFailed() {
        if(getMyActivity() == null){
            return;
        }
        // Restores the views disabled by sendAddDeviceReq so the user can retry from the same
        // step.
        GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.action_failed));
        GlobalMethods.toggleViewsOfContainer(((WizardAddDevice) move.getValue()).getLayoutView(), true);
        pbSubmitAddDevice.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onLoadNewDeviceComplete() {

        // Passes the result to the step only when the new-devices list is current.
        if (move.getValue() instanceof WizardAddDeviceNewDevices) {
            ((WizardAddDeviceNewDevices) move.getValue()).showDevices();
        }
    }

    @Override
    public void onLoadNewDeviceFailed() {
        super.onLoadNewDeviceFailed();
        // Runs the parent's failure handling, then still asks the step to show its list.
        if (move.getValue() instanceof WizardAddDeviceNewDevices) {
            ((WizardAddDeviceNewDevices) move.getValue()).showDevices();
        }
    }

    @Override
    public void onDectPairingFailed() {
        if(getMyActivity() == null){
            return;
        }
        pbSubmitAddDevice.setVisibility(View.GONE);
        if (getMyActivity() != null) {
            GlobalMethods.showShortTost(getMyActivity(), getResources().getString(R.string.action_error));
        }
        // Leaves the pairing step by moving back one node, after the toast.
        gotoBack();
    }

    @Override
    public void onDectPairingStageComplete(int stage)
    {
        pbSubmitAddDevice.setVisibility(View.GONE);
        // Passes the stage number reported by the server to the pairing step.
        if (move.getValue() instanceof WizardAddDeviceDectPairing) {
            ((WizardAddDeviceDectPairing) move.getValue()).completeStage(stage);
        }
    }
    /**
     * Each of these slides a view horizontally by a whole parent width (1.0 = 100%) over 100 ms.
     * Forward moves pair in-from-right with out-to-left, and back moves pair in-from-left with
     * out-to-right.
     */
    private Animation inFromRightAnimation() {

        Animation inFromRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromRight.setDuration(100);
        inFromRight.setInterpolator(new AccelerateInterpolator());
        return inFromRight;
    }

    private Animation outToLeftAnimation() {
        Animation outtoLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outtoLeft.setDuration(100);
        outtoLeft.setInterpolator(new AccelerateInterpolator());
        return outtoLeft;
    }

    private Animation inFromLeftAnimation() {

        Animation inFromLeft = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        inFromLeft.setDuration(100);
        inFromLeft.setInterpolator(new AccelerateInterpolator());
        return inFromLeft;
    }

    private Animation outToRightAnimation() {
        Animation outToRight = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, +1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        outToRight.setDuration(100);
        outToRight.setInterpolator(new AccelerateInterpolator());
        return outToRight;
    }

    /**
     * Passes a MAC to the add-panel step when it is current; a null MAC is ignored.
     */
    public void setPanelMac(String mac) {

        if(mac == null){
            return;
        }
        if (move.getValue() instanceof WizardAddPanel) {
            ((WizardAddPanel) move.getValue()).setPanelMac(mac);
        }
    }

}
