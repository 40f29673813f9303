/*
 * Abstract base for the app's screens that supplies session checks, one shared broadcast receiver
 * and a location helper. When a screen is created it checks for a logged-in user and a selected
 * panel; unless the screen is exempt, it sends the host to login or to the panel list and pops
 * itself. The receiver is built in onCreate, registered in onStart and unregistered in onStop, so
 * it only dispatches while the screen is started. It routes actions to hook methods that do
 * nothing unless a subclass overrides them. The host activity is cached in onAttach and cleared in
 * onDetach, and every Observer callback has an empty default body.
 */
package com.galvinix.gatewaymobile.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.ReconnectPanelAndGetConfigThread;
import com.galvinix.gatewaymobile.activities.MainActivity;
import com.galvinix.gatewaymobile.authentication.FragmentLogin;
import com.galvinix.gateway.suricataCore.util.androidpermissions.PermissionManager;
import com.galvinix.gatewaymobile.classes.AccessPointManage;
import com.galvinix.gatewaymobile.classes.FindLocationManager;
import com.galvinix.gatewaymobile.classes.TCPClient;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.services.LocationReceiver;
import com.wang.avi.AVLoadingIndicatorView;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;

public abstract class FragmentParent extends Fragment implements Observer, MainActivity.OnBackPressedListener {

    /**
     * The host activity cast in onAttach. If the host does not implement the interface, the cast
     * failure is only printed and this keeps its earlier value, which is null on first attach.
     */
    protected CallToMainInterface mListener;
    /**
     * True from onStart until onStop, which is the same window in which the receiver is
     * registered.
     */
    protected boolean isFragmentVisible = false;
    private static final String TAG = "FragmentParent";
    private Socket socket;
    private TCPClient mTcpClient;
    /**
     * Track how many times the same success broadcast has arrived in a row. The receiver resets
     * both to 0 when a different action breaks the run.
     */
    private int counter = 0, counterInvalid = 0;
    protected WifiManager mWifiManager;
    /**
     * Starts at -1; the field is protected so subclasses can read and set it.
     */
    protected int wifiNetworkId = -1;
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private AccessPointManage accessPointManage;
    private ArrayList<String> arrayList;
    private int countInvalidUserAccount;
    /**
     * The single pending callback from getAvailableActivity. Storing a new one replaces the old
     * one, and onAttach fires it once and then clears it.
     */
    protected IActivityEnabledListener aeListener;
    /**
     * Cached host activity, set in onAttach or lazily from getActivity and cleared in onDetach.
     * Some methods read this field directly and some call getMyActivity.
     */
    private FragmentActivity myActivity;
    /**
     * Set by initFindLocation and later used by the permission-granted callback in
     * requestLocationPermission, so initFindLocation has to run first.
     */
    private LocationManager locationManager;
    private Criteria criteria;
    private boolean isVisibleToUser = false;

    /**
     * Callback used to hand code the host activity once it is attached, instead of running against
     * a null activity.
     */
    protected interface IActivityEnabledListener {
        void onActivityEnabled(Activity activity);
    }

    /**
     * Returns the cached activity, filling the cache from getActivity on the first call. If there
     * is still no activity, the method pops the back stack through mListener and returns null, so
     * callers must check the result.
     */
    public FragmentActivity getMyActivity() {
        if (myActivity == null) {
            myActivity = getActivity();
        }
        if (myActivity == null) {
            removeFragment(this);
        }
        return myActivity;
    }


    /**
     * checkUserConfig and checkPanelConfig read mListener, which onAttach sets before onCreate
     * runs. The receiver is built here but registered only in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkUserConfig();
        checkPanelConfig();
        createReceiver();
        // The login fragment is also hosted by the authentication screen.
        if (requireActivity() instanceof MainActivity) ((MainActivity) requireActivity()).setOnBackPressedListener(this);
    }

    /**
     * Login, settings, add-device and main-areas screens are exempt, because they must open
     * without a logged-in user.
     */
    private void checkUserConfig() {
        if (!(this instanceof FragmentSettings) && !(this instanceof FragmentAddDevice) && !(this instanceof FragmentMainAreas) && !(this instanceof FragmentLogin)) {
            if (UserSession.getInstance().getCurrentUser() == null) {
                // no logged-in user: go to login
                this.mListener.goToLogin();

                removeFragment(this);
            }
        }
    }

    /**
     * Uses the same exemptions as checkUserConfig plus the Wi-Fi panel configuration screen,
     * because that screen is how a panel gets set up.
     */
    private void checkPanelConfig() {
        if (!(this instanceof FragmentSettings) && !(this instanceof FragmentAddDevice) && !(this instanceof FragmentMainAreas) && !(this instanceof FragmentWifiConfigPanel) && !(this instanceof FragmentLogin)) {
            if (UserSession.getInstance().getCurrentPanel() == null) {
                // no selected panel: open the panel list
                this.mListener.openPanelsList();
                removeFragment(this);
            }
        }
    }

    /**
     * A null indicator is ignored. When showing, the view becomes visible before the animation
     * starts; when hiding, the animation stops before the view is removed from layout with GONE.
     */
    protected void toggleAvlPbState(boolean show, AVLoadingIndicatorView avi) {
        if (avi != null) {
            if (show) {
                avi.setVisibility(View.VISIBLE);
                startAnim(avi);
            } else {
                stopAnim(avi);
                avi.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs the callback at once if an activity is cached. Otherwise it parks the callback until
     * the next onAttach. This reads the field directly, so it never triggers the back-stack pop in
     * getMyActivity.
     */
    protected void getAvailableActivity(final IActivityEnabledListener aeListener) {
        if (this.myActivity == null) {
            this.aeListener = aeListener;
        } else {
            aeListener.onActivityEnabled(this.myActivity);
        }
    }

    /**
     * Clearing the cache makes getAvailableActivity defer its callbacks until the fragment is
     * attached again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        this.myActivity = null;
    }

    /**
     * The activity is cached before the pending listener fires, so the listener receives the new
     * activity. The listener is then cleared so it runs only once.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.myActivity = (FragmentActivity) context;
        }

        if (this.aeListener != null) {
            this.aeListener.onActivityEnabled(this.myActivity);
            this.aeListener = null;
        }
        try {
            // Activities containing this fragment must implement its callbacks
            mListener = (CallToMainInterface) myActivity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration here pairs with the unregister in onStop. It also assumes onCreate has already
     * built receiver and filter.
     */
    @Override
    public void onStart() {
        super.onStart();
        isFragmentVisible = true;
        // On Android 13 and later the flag marks the receiver as not exported, so only broadcasts
        // from this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getMyActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 a permission that only this app holds keeps the receiver to it.
            getMyActivity().registerReceiver(receiver, filter, getMyActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The Wi-Fi service is taken from the application context, so the reference does not keep
        // the activity alive.
        mWifiManager = (WifiManager) getMyActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. That case
     * is logged and ignored, so a stop without a matching start is harmless.
     */
    @Override
    public void onStop() {
        super.onStop();

        isFragmentVisible = false;
        if (receiver != null) {
            try {
                myActivity.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "error unregisterReceiver:" + ex.getMessage());
            }
        }
    }

    /**
     * Every custom action is the app's package name plus a suffix, and the receiver compares
     * against the same concatenation.
     */
    private void createReceiver() {
        filter = new IntentFilter();
        filter.addAction(GatewayMobile.currentPackage + ".action.error");
        filter.addAction(GatewayMobile.currentPackage + ".system.error");
        filter.addAction(GatewayMobile.currentPackage + ".network.error");
        filter.addAction(GatewayMobile.currentPackage + ".action.success");
        filter.addAction(GatewayMobile.currentPackage + ".account.invalid.info");
        filter.addAction(GatewayMobile.currentPackage + ".user.code.invalid.info");
        filter.addAction(GatewayMobile.currentPackage + ".panel.disconnected");
        filter.addAction(GatewayMobile.currentPackage + ".reload.info");
        filter.addAction(GatewayMobile.currentPackage + ".invalid.user.account");
        filter.addAction(GatewayMobile.currentPackage + ".get.status.complete");

        filter.addAction(GatewayMobile.currentPackage + ".server.error");
        filter.addAction(GatewayMobile.currentPackage + ".error.not_found");
        filter.addAction(GatewayMobile.currentPackage + ".clean.new.device.failed");
        filter.addAction(GatewayMobile.currentPackage + ".connect.ap.complete");
        filter.addAction(GatewayMobile.currentPackage + ".show.wifi.list");
        filter.addAction(GatewayMobile.currentPackage + ".accept.ap.panel");
        filter.addAction(GatewayMobile.currentPackage + ".create.ap.socket.success");
        filter.addAction(GatewayMobile.currentPackage + ".create.ap.socket.failed");
        filter.addAction(GatewayMobile.currentPackage + ".panel.ap.wifi.config.success");
        filter.addAction(GatewayMobile.currentPackage + ".cannot.get.panel.ap");
        filter.addAction(GatewayMobile.currentPackage + ".get.current.location");
        filter.addAction(GatewayMobile.currentPackage + ".open.left.menu");
        filter.addAction(GatewayMobile.currentPackage + ".connect.panel.wifi.error");
        // System broadcasts for connectivity changes and finished Wi-Fi scans are added alongside
        // the app's own actions.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // This check is a standalone if, so it runs in addition to the else-if chain
                // below.
                if (("" + GatewayMobile.currentPackage + ".invalid.user.account").equals(action)) {
                    httpRequestAccountInvalid();
                }
                // Detects a run of identical success broadcasts by comparing against the last
                // action stored in preferences, which defaults to "-1".
                if (("" + GatewayMobile.currentPackage + ".action.success").equals(action)) {
                    String preAction = GlobalMethods.getStringInPreference("httpPreviousAction", "-1");
                    if (intent.getAction().equals(preAction)) {
                        if (("" + GatewayMobile.currentPackage + ".account.invalid.info").equals(action)) {
                            if (counterInvalid > 2) {
                                try {
                                    GlobalMethods.showShortTost(myActivity, getResources().getString(R.string.invalid_login));
                                } catch (Resources.NotFoundException e) {
                                    Log.e("exception", "in receive of Fragment parent");
                                }
                                return;
                            } else {
                                counterInvalid++;
                            }
                        } else {
                            // Trace: after the first success stores the action, each repeat raises
                            // counter, up to 21. On the next repeat counter is above 20, so it is
                            // reset to 0 and the method returns without rewriting the preference.
                            if (counter > 20) {
                                counter = 0;
                                if (!mListener.isWifiStateInitiated()) {
                                } else {
                                }

                                return;
                            } else {
                                counter++;
                            }
                        }

                    } else {
                        // A different previous action breaks the run, so both counters start over.
                        counter = 0;
                        counterInvalid = 0;
                    }
                    // Reached only when no early return happened, so the next broadcast is
                    // compared against this one.
                    GlobalMethods.setStringInPreference("httpPreviousAction", action);
                }
                // From here only one branch runs per broadcast, matched by exact action string.
                if (("" + GatewayMobile.currentPackage + ".panel.disconnected").equals(action)) {
                    Log.d("reconnectProc", "receiver panel.disconnected");
                    reconnectPanel();
                } else if (("" + GatewayMobile.currentPackage + ".action.error").equals(action)) {
                    Log.d("reconnectProc", "receiver system.error");
                    getActionError();
                } else if (("" + GatewayMobile.currentPackage + ".account.invalid.info").equals(action)) {
                    httpRequestAccountInvalid();
                } else if (("" + GatewayMobile.currentPackage + ".get.status.complete").equals(action)) {
                    Log.d("FragmentParent", "Broadcast receiver: get.status.complete");
                } else if (("" + GatewayMobile.currentPackage + ".server.error").equals(action)) {
                    GlobalMethods.showShortTost(context, R.string.server_error);
                } else if (("" + GatewayMobile.currentPackage + ".error.not_found").equals(action)) {
                    GlobalMethods.showShortTost(context, R.string.action_error);
                } else if (("" + GatewayMobile.currentPackage + ".clean.new.device.failed").equals(action)) {
                    cleanNewDeviceFailed();
                } else if (("" + GatewayMobile.currentPackage + ".accept.ap.panel").equals(action)) {
                    // Each stage call passes a stage number and a start and end value to
                    // changeWifiManageStage, which subclasses override.
                    changeWifiManageStage(1, 0.25f, 0.5f);
                } else if (("" + GatewayMobile.currentPackage + ".connect.ap.complete").equals(action)) {
                    //3 stage is connect to ap successfully, need to get a list of wifis and show it to user
                    changeWifiManageStage(3, 0.5f, 0.5f);
                    // The list comes from the "wifiDirectListPref" extra. A missing or empty list
                    // shows the error dialog and ends handling before showWifiList.
                    ArrayList<Parcelable> arrayList = intent.getParcelableArrayListExtra("wifiDirectListPref");
                    if (arrayList == null || arrayList.size() < 1) {
                        //if list is empty
                        showErrorDialog();
                        return;
                    }
                    showWifiList(arrayList);
                } else if (("" + GatewayMobile.currentPackage + ".show.wifi.list").equals(action)) {
                    // Unlike connect.ap.complete, a missing or empty list here is ignored without
                    // any error dialog.
                    ArrayList<Parcelable> arrayList = intent.getParcelableArrayListExtra("wifiDirectListPref");
                    if (arrayList != null && arrayList.size() > 0)
                        showWifiList(arrayList);
                } else if (("" + GatewayMobile.currentPackage + ".create.ap.socket.success").equals(action)) {
                    changeWifiManageStage(4, 0.75f, 1);
                } else if (("" + GatewayMobile.currentPackage + ".create.ap.socket.failed").equals(action)) {
                    GlobalMethods.showShortTost(myActivity, R.string.create_socket_failed);
                } else if (("" + GatewayMobile.currentPackage + ".panel.ap.wifi.config.success").equals(action)) {
                    // The MAC is passed on before the final stage change, so an override of
                    // changeWifiManageStage can already use it.
                    if (intent.hasExtra("panelMacKeyPref")) {
                        String mySsidPanel = intent.getStringExtra("panelMacKeyPref");
                        setMyPanelMac(mySsidPanel);
                    }

                    changeWifiManageStage(5, 1, 1);
                } else if (("" + GatewayMobile.currentPackage + ".connect.panel.wifi.error").equals(action)) {
                    showErrorDialog();
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Any exception from the network check is printed, so one bad check cannot
                    // break the receiver.
                    try {
                        GlobalMethods.IsNetworkConnected(myActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (intent.getExtras() != null && ("" + GatewayMobile.currentPackage + ".get.current.location").equals(action)) {
                    String currentLocation = intent.getExtras().getString("currentLocation");
                    receiveCurrentLocation(currentLocation);

                } else if (("" + GatewayMobile.currentPackage + ".open.left.menu").equals(action)) {
                    openLeftMenuTrigger();
                }

            }
        };
    }

    /**
     * Default no-op hooks follow; the receiver calls them and subclasses override the ones they
     * need.
     */
    protected void openLeftMenuTrigger() {

    }

    protected void receiveCurrentLocation(String currentLocation) {

    }

    /**
     * Reads resources through myActivity, so it needs the fragment to be attached.
     */
    private void httpRequestUserCodeInvalid() {
        GlobalMethods.showShortTost(myActivity, myActivity.getResources().getString(R.string.invalid_usercode));
    }

    public void cleanNewDeviceFailed() {

    }


    public void showWifiList(ArrayList<Parcelable> wifiDirectList) {

    }

    public void showErrorDialog() {

    }

    /**
     * getMyActivity returns null and pops the back stack when the fragment is detached, so nothing
     * is started then. With no selected panel, the panel list opens instead of a reconnect.
     */
    private void reconnectPanel() {
        Log.d("reconnectProc", "reconnectPanel");
        if (getMyActivity() == null) {
            return;
        }
        if (UserSession.getInstance().getCurrentPanel() == null) {
            this.mListener.openPanelsList();
        } else {
            // The progress indicator is shown before the thread starts. The thread receives this
            // fragment, which implements Observer.
            if(mListener != null)
                    mListener.showReconnectProgress();

            new ReconnectPanelAndGetConfigThread(getMyActivity(), this).executeOnThreadPool();
        }
    }

    public void refreshCurrentScreen() {

    }

    protected void getActionError() {

    }

    /**
     * Both helpers use the indicator library's smooth show and hide, and toggleAvlPbState adds the
     * visibility changes around them.
     */
    public void startAnim(AVLoadingIndicatorView avi) {
        avi.smoothToShow();
    }

    public void stopAnim(AVLoadingIndicatorView avi) {
        avi.smoothToHide();
    }


    /**
     * Returns the last known location, or null when permission is missing or no fix is cached. A
     * null result does not mean failure: a fresh fix is requested asynchronously instead.
     */
    public Location initFindLocation() {

        // The manager and the fine-accuracy criteria are stored in fields because the permission
        // callback reuses them.
        locationManager = (LocationManager) myActivity.getSystemService(Context.LOCATION_SERVICE);
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);

        Location location = null;
        // On Android 6 and later, without location permission, the method requests it and returns
        // null right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!GlobalMethods.checkLocationPermission(myActivity)) {
                requestLocationPermission();
                return location;
            }
        }


        // A provider saved under "lastProviderLocation" takes priority. The default "-1" means
        // none is saved, so the best provider for the criteria is chosen; passing false lets that
        // provider be a disabled one.
        if (!GlobalMethods.getStringInPreference("lastProviderLocation", "-1").equals("-1")) {
            location = locationManager.getLastKnownLocation(GlobalMethods.getStringInPreference("lastProviderLocation", "-1"));
        } else {
            location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
        }

        return location;
    }

    public void requestLocationPermission() {
        try {
            // Asks for fine and coarse location together. The outcome arrives through the
            // listener, not as a return value.
            PermissionManager.getInstance(GatewayMobile.getInstance()).checkPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), new PermissionManager.PermissionRequestListener() {
                @Override
                public void onPermissionGranted() {

                    // Permission is checked again on grant, and a failed check shows the same
                    // denied message as onPermissionDenied.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!GlobalMethods.checkLocationPermission(GatewayMobile.getInstance())) {
                            GlobalMethods.showShortTost(GatewayMobile.getInstance().getCurrentActivity(), R.string.permission_denied);
                            return;
                        }
                    }
                    // The fix is delivered as a broadcast to LocationReceiver, not to this
                    // fragment. With request code 0 and FLAG_UPDATE_CURRENT, repeated calls update
                    // the same PendingIntent instead of adding new ones.
                    Intent intent = new Intent(GatewayMobile.getInstance().getCurrentActivity(), LocationReceiver.class);
                    PendingIntent pi = PendingIntent.getBroadcast(GatewayMobile.getInstance().getCurrentActivity(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    locationManager.requestSingleUpdate(criteria, pi);
                    Log.d(TAG, "getFineLocation");
                }

                @Override
                public void onPermissionDenied() {
                    GlobalMethods.showShortTost(GatewayMobile.getInstance().getCurrentActivity(), R.string.permission_denied);
                }
            });
        } catch (Exception e) {
            // Any exception from the permission request is logged, so a failure here does not
            // crash the screen.
            Log.e(TAG, "failed to request location permission", e);
        }
    }

    /**
     * The progress indicator is shown through the host when asked for. This method does not hide
     * it again, and the fix is requested from FindLocationManager using the cached activity.
     */
    public void findMyLocation(boolean isProgressbarShow) {

        if (isProgressbarShow) {
            mListener.toggleAvlPbState(true);
        }

        FindLocationManager.getInstance().getFineLocation(myActivity);
    }

    /**
     * Removal goes through the host's back stack via mListener, and nothing happens when no
     * listener is attached.
     */
    protected void removeFragment(Fragment frag) {
        if (mListener != null)
            mListener.popBackStack();
    }

    /**
     * Delegates to the host, so mListener must be set.
     */
    protected void refreshSession() {
        mListener.refreshSession();
    }

    /**
     * The settings screen stays open on an invalid account, while every other screen sends the
     * host to login.
     */
    protected void httpRequestAccountInvalid() {
        if (!(this instanceof FragmentSettings))
            mListener.goToLogin();
    }

    /**
     * Default no-op; the receiver calls it with the MAC from the panel configuration success
     * broadcast.
     */
    public void setMyPanelMac(String myPanelMac) {

    }

    /**
     * From here on the Observer callbacks have empty default bodies, so a screen reacts only to
     * the results it overrides.
     */
    @Override
    public void onError(String statusCode) {

    }

    //To implement in childrens
    @Override
    public void doBack() {

    }

    /**
     * Default no-op that receives the stage number and the start and end values chosen by the
     * receiver branches, such as 3 with 0.5f and 0.5f.
     */
    public void changeWifiManageStage(int stage, float start, float end) {

    }

    @Override
    public void onLoadEventsComplete(boolean connectMQTT) {

    }

    @Override
    public void onLoadEventsFailed() {

    }

    @Override
    public void onLoadPicturesComplete(int position, boolean showDialog) {

    }

    @Override
    public void onLoadPicturesFailed() {

    }

    @Override
    public void onTakePictureComplete(ZoneModel zone) {

    }

    @Override
    public void OnDeletePictureComplete() {

    }

    @Override
    public void onBypassFailed(ArrayList arrayList) {

    }

    @Override
    public void onOnUpdateOutputStateFailed(String msgError) {

    }

    /**
     * Overload of the picture-load callback without a position; overriding one overload does not
     * cover the other.
     */
    @Override
    public void onLoadPicturesComplete(boolean showDialog) {

    }

    @Override
    public void OnTakePictureFailed() {

    }

    @Override
    public void OnDeletePanelUserFailed() {

    }

    @Override
    public void onDeletePanelUserComplete() {

    }

    @Override
    public void OnDeletePictureFailed()
    {

    }


    @Override
    public void onLoadNewDeviceComplete() {

    }

    @Override
    public void onLoadNewDeviceFailed() {

    }

    @Override
    public void onUpdateOutputStateComplete(ArrayList arrayList) {

    }

    @Override
    public void onAddDeviceComplete() {

    }

    @Override
    public void onAddDeviceFailed() {

    }

    @Override
    public void onUpdatePanelComplete() {

    }

    @Override
    public void onUpdatePanelFailed() {

    }

    @Override
    public void onLoginFailed() {

    }

    @Override
    public void onSignUpComplete() {

    }

    @Override
    public void onSignUpFailed(String errorCode) {

    }

    @Override
    public void onGetPanelListComplete() {

    }

    @Override
    public void onGetPanelListFailed() {

    }

    @Override
    public void onDisconnectComplete() {

    }

    @Override
    public void onDisconnectFailed() {

    }

    @Override
    public void onConnectedFailed() {

    }

    @Override
    public void onAddPanelComplete(JSONObject jobj) {

    }

    @Override
    public void onAddPanelFailed(String status) {

    }

    @Override
    public void onResetPanelComplete() {

    }

    @Override
    public void onResetPanelFailed() {

    }

    @Override
    public void onGetOnlineSuccess() {

    }

    @Override
    public void onGetOnlineFailed() {

    }

    @Override
    public void onGetDevicesComplete(String resultValue) {

    }

    @Override
    public void onGetDevicesFailed() {

    }

    /**
     * Two overloads exist, one taking a list and one taking an int state, and each must be
     * overridden on its own.
     */
    @Override
    public void onGetStatusComplete(ArrayList arr) {

    }

    @Override
    public void onGetStatusComplete(int state) {

    }

    @Override
    public void onGetStatusFailed() {

    }

    @Override
    public void onLoadTroublesComplete(ArrayList systemsTroubleArr) {

    }

    @Override
    public void onLoadTroublesFailed() {

    }

    /**
     * Paired with a no-argument reconnect overload below; each defaults to doing nothing.
     */
    @Override
    public void onReconnectedComplete(String elogyValue) {

    }

    @Override
    public void onReconnectedComplete() {

    }

    @Override
    public void onGetStateForPushComplete(String state) {

    }

    @Override
    public void onGetMeasureComplete() {

    }

    @Override
    public void onGetMeasureFailed() {

    }

    @Override
    public void onGetLatestMeasureComplete() {

    }

    @Override
    public void onGetLatestMeasureFailed() {

    }

    @Override
    public void onForgotPassComplete() {

    }

    @Override
    public void onForgotPassFailed() {

    }

    @Override
    public void onLoadNotificationComplete() {

    }

    @Override
    public void onLoadNotificationFailed() {

    }

    @Override
    public void onGetFilterNotificationComplete() {

    }

    @Override
    public void onUpdateFilterNotificationComplete() {

    }

    @Override
    public void onSignOutComplete() {

    }

    @Override
    public void onSignOutFailed() {

    }

    @Override
    public void onLoginComplete() {

    }

    @Override
    public void onRefreshTokenComplete() {

    }

    @Override
    public void onRefreshTokenFailed() {

    }

    @Override
    public void OnGetConfigComplete(String filePath) {

    }

    @Override
    public void OnGetInstallerAccessComplete() {

    }

    @Override
    public void OnGetInstallerAccessFailed() {

    }

    @Override
    public void OnGetUsersPanelFailed() {

    }

    @Override
    public void OnGetUsersOfPanelComplete() {

    }

    @Override
    public void OnGetUsersOfPanelFailed() {

    }

    @Override
    public void OnUpdateFilterNotificationFailed() {

    }

    @Override
    public void OnGetFilterNotificationFailed() {

    }

    @Override
    public void onLoadDiagnosticComplete() {

    }

    @Override
    public void OnGetKeypadsComplete() {

    }

    @Override
    public void OnGetKeypadsFailed() {

    }

    @Override
    public void onGetUsersPanelComplete() {

    }

    @Override
    public void onGetEmergencyPhonesComplete() {

    }

    @Override
    public void onGetEmergencyPhonesFailed() {

    }

    @Override
    public void onGetGpsTrackersComplete() {

    }

    @Override
    public void onGetGpsTrackersFailed() {

    }

    @Override
    public void onGetReportChannelsComplete() {

    }

    @Override
    public void onGetReportChannelsFailed() {

    }

    /**
     * Receives a resource id from the caller and ignores it by default.
     */
    @Override
    public void onDectPairingStageComplete(int resid) {

    }

    @Override
    public void onDectPairingFailed() {

    }
}
