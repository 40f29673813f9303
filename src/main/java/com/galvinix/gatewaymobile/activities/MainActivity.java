package com.galvinix.gatewaymobile.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.CheckNetworkOnlineThread;
import com.galvinix.gatewaymobile.Thread.GetAllEventsThread;
import com.galvinix.gatewaymobile.Thread.GetAreasStatusThread;
import com.galvinix.gatewaymobile.Thread.GetPanelAreaStateForPushThread;
import com.galvinix.gatewaymobile.Thread.GetPanelAreaStatusThread;
import com.galvinix.gatewaymobile.Thread.GetTroublesThread;
import com.galvinix.gatewaymobile.Thread.GetZonesStatusWithActionThread;
import com.galvinix.gatewaymobile.Thread.ResetPanelThread;
import com.galvinix.gatewaymobile.Thread.ResetTroublesThread;
import com.galvinix.gatewaymobile.Thread.StartLoginGetPanelsThread;
import com.galvinix.gatewaymobile.Thread.UpdateAreaStateThread;
import com.galvinix.gatewaymobile.Thread.UpdatePanelThread;
import com.galvinix.gatewaymobile.access_requests.AccessRequestsMainActivity;
import com.galvinix.gatewaymobile.adapters.ZoneAdapterCameras;
import com.galvinix.gateway.suricataCore.util.androidpermissions.PermissionManager;
import com.galvinix.gatewaymobile.classes.Event;
import com.galvinix.gatewaymobile.classes.ExitdelayTimer;
import com.galvinix.gatewaymobile.classes.GeneralTimer;
import com.galvinix.gatewaymobile.classes.GetAllStatusService;
import com.galvinix.gatewaymobile.classes.GetAreasStatusQueue;
import com.galvinix.gatewaymobile.classes.MyExceptionHandler;
import com.galvinix.gatewaymobile.classes.Picture;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.devices.DevicesMainActivity;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.dialogs.RestartRouterDialog;
import com.galvinix.gatewaymobile.fragments.ChangePasswordFragment;
import com.galvinix.gatewaymobile.fragments.FragmentAddDevice;
import com.galvinix.gatewaymobile.fragments.FragmentDebug;
import com.galvinix.gatewaymobile.fragments.FragmentDiagnostic;
import com.galvinix.gatewaymobile.fragments.FragmentEmailsNotification;
import com.galvinix.gatewaymobile.fragments.FragmentEmergencyPhones;
import com.galvinix.gatewaymobile.fragments.FragmentEvents;
import com.galvinix.gatewaymobile.fragments.FragmentForceArm;
import com.galvinix.gatewaymobile.fragments.FragmentGpsTrackers;
import com.galvinix.gatewaymobile.fragments.FragmentKeypads;
import com.galvinix.gatewaymobile.fragments.FragmentMainAreas;
import com.galvinix.gatewaymobile.fragments.FragmentMainMenu;
import com.galvinix.gatewaymobile.fragments.FragmentMap;
import com.galvinix.gatewaymobile.fragments.FragmentMeasurementGraph;
import com.galvinix.gatewaymobile.fragments.FragmentMyProfile;
import com.galvinix.gatewaymobile.fragments.FragmentNotifications;
import com.galvinix.gatewaymobile.fragments.FragmentOutput;
import com.galvinix.gatewaymobile.fragments.FragmentPanelUsers;
import com.galvinix.gatewaymobile.fragments.FragmentParent;
import com.galvinix.gatewaymobile.fragments.FragmentPictures;
import com.galvinix.gatewaymobile.fragments.FragmentReportChannels;
import com.galvinix.gatewaymobile.fragments.FragmentScanner;
import com.galvinix.gatewaymobile.fragments.FragmentSchedules;
import com.galvinix.gatewaymobile.fragments.FragmentSettings;
import com.galvinix.gatewaymobile.fragments.FragmentSysSettings;
import com.galvinix.gatewaymobile.fragments.FragmentTroubles;
import com.galvinix.gatewaymobile.fragments.FragmentUsersOfPanel;
import com.galvinix.gatewaymobile.fragments.FragmentWifiConfigPanel;
import com.galvinix.gatewaymobile.fragments.FragmentZone;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.AlertDialogInterface;
import com.galvinix.gatewaymobile.interfaces.CallToMainInterface;
import com.galvinix.gatewaymobile.interfaces.TimerCallbackInterface;
import com.galvinix.gatewaymobile.ip_camera.IpCameraMainActivity;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.CameraZoneModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.UserModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.server.AreaWebService;
import com.galvinix.gatewaymobile.server.PicWebService;
import com.galvinix.gatewaymobile.server.WebService;
import com.galvinix.gatewaymobile.services.BackgroundLocationService;
import com.galvinix.gatewaymobile.sys_classes.ForceUpdateChecker;
import com.galvinix.gatewaymobile.users.UsersMainActivity;
import com.galvinix.gatewaymobile.web_services.WsCleanNewDevices;
import com.galvinix.gatewaymobile.web_services.WsDectDevice;
import com.galvinix.gatewaymobile.web_services.WsDevice;
import com.galvinix.gatewaymobile.web_services.WsLoadNewDevices;
import com.galvinix.gatewaymobile.web_services.WsPanels;
import com.galvinix.gatewaymobile.web_services.WsUsers;
import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.RemoteMessage;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides the callback interface, the class implements the two MediaPlayer listeners so that it
 * can play several queued sound tracks one after another, and the forced-update listener so that
 * it can block the screen with an update dialog.
 */
@SuppressWarnings("unused")
public class MainActivity extends BaseActivity implements CallToMainInterface, AlertDialogInterface,
        TimerCallbackInterface, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
        ForceUpdateChecker.OnUpdateNeededListener {

    private TextView tvMainTitle;
    private DrawerLayout mDrawerLayout;
    /**
     * The centre frame holds the current content screen, the right frame is the END drawer holding
     * the settings and panel-list fragment, and the left frame is the START drawer holding the
     * force-arm or side-menu fragment; the two drawers are resized by new layout params before
     * each opening.
     */
    private FrameLayout frCenter, frRight, frLeft;
    private RelativeLayout rrActionBar;

    private FragmentAddDevice fragmentAddDevice;
    private FragmentDiagnostic fragmentDiagnostic;
    private FragmentEvents fragmentEvents;
    private FragmentTroubles fragmentTroubles;
    private FragmentPictures fragmentPictures;
    private FragmentMeasurementGraph fragmentMeasurementGraph;
    private FragmentForceArm fragmentForceArm;
    private FragmentSettings fragmentSettings;
    private FragmentSysSettings fragmentSysSettings;
    private FragmentWifiConfigPanel fragmentWifiConfigPanel;

    private FragmentMap mapFragment;
    /**
     * This reference is replaced each time a new areas fragment is built, so it can point at an
     * instance that is no longer attached; callbacks therefore check the fragment manager's
     * "fragmentMain" tag before deciding whether the areas screen is present or showing.
     */
    private FragmentMainAreas fragmentMain = null;

    private ImageButton ibBack, btnPanelsMenu, ibRightMenu, ibDeleteUser, ibCameras;
    /**
     * Raw sound resource ids that exeSound plays in list order; currentTrack is the index of the
     * next one to start and is reset to 0 once the list is exhausted.
     */
    private ArrayList<Integer> arrTracks;
    private Dialog dialog = null;
    private AlertDialog dlg = null;

    private MediaPlayer mediaPlayer;

    private BroadcastReceiver receiver;
    private IntentFilter filter;

    private int currentPicProcess = 0, currentTrack = 0;
    /**
     * Static retry counter for the force-arm check in openForceArmUI; it is raised on each failed
     * check, cleared after a success or after the give-up toast, and also cleared when a full
     * status load completes.
     */
    private static int getAllStatusCounter;

    /**
     * When set, this listener runs on every back press before the stateMode switch, not instead of
     * it, so both its action and the normal back handling take place.
     */
    protected OnBackPressedListener onBackPressedListener;
    private static final String TAG = "firstActivity";
    /**
     * Both preference keys store an epoch time in milliseconds before which the matching dialog
     * stays hidden; the location key is shared by the permission-preview and the location-service
     * dialogs.
     */
    private static final String PERMISSION_DIALOG_TS_PREF = "location_permission_dialog_ts";
    private static final String NOTIFICATION_DIALOG_TS_PREF = "notification_permission_dialog_ts";

    public void setOnBackPressedListener(OnBackPressedListener onBackPressedListener) {
        this.onBackPressedListener = onBackPressedListener;
    }

    public interface OnBackPressedListener {
        void doBack();
    }

    /**
     * Code of the screen that is showing, written by the load and set-mode methods: for example 1
     * login, 2 panel list, 3 areas, 5 main menu, 7 pictures, 8 events, 15 add panel and 16 wifi
     * panel configuration. onBackPressed, continueAfterLocationConfirm, openSettings, loadAreas
     * and the panels-menu button all branch on it, so a new screen needs a code and a back-press
     * case.
     */
    private int stateMode = 0;
    /**
     * Static flag set in onCreate and consumed once by the next onStart, which then puts the
     * settings fragment into the right drawer; later onStart calls leave the drawer as it is.
     */
    private static boolean isFirstLoaded;

    /**
     * Set by loadMap when the map is requested before location permission is settled;
     * continueAfterLocationConfirm opens the map and clears the flag once permission is in place.
     */
    private boolean isTryToLoadMap = false;
    private static final int REQUEST_LOCATION = 123;
    /**
     * Request code for the Places autocomplete screen started by setAddress, matched in
     * onActivityResult to pass the chosen place to the map fragment.
     */
    private static final int AUTOCOMPLETE_REQUEST_CODE = 101;

    private PushNotificationReceiver pushNotificationReceiver;
    private IntentFilter pushBroadcastFilter;

    /**
     * These three flags make each permission or notification dialog appear at most once for the
     * life of this activity instance, even if the user skips it without choosing the remind
     * option.
     */
    private boolean isLocPermissionSeen;
    private boolean isLocServiceOnDialogSeen;
    private boolean isNotificationAllowDialogSeen;
    /**
     * Mirrors the visibility of the wifi-off icon; toggleWifiStateInitiated writes both together,
     * so reading this flag tells whether the icon is shown.
     */
    private boolean wifiStateInitiated;

    private ListPopupWindow listPopupWindow;
    private ZoneAdapterCameras zonesCameraAdapter;
    private Resources rc;
    private UserSession userSession;
    /**
     * The users chosen on the panel-users screen, stored by showDeleteUser and handed to that
     * fragment's user-code dialog when the delete button is tapped.
     */
    private List<UserModel> usersToDelete;
    private ImageView ivWifiOffState;
    private AlphaAnimation fadeIn, fadeOut;

    @Override
    public boolean isWifiStateInitiated() {
        return wifiStateInitiated;
    }

    /**
     * The argument is not read: every call hides the panels-menu button.
     */
    @Override
    public void toggleBackPress(boolean state) {
        btnPanelsMenu.setVisibility(View.GONE);
    }

    @Override
    public void toggleActionBar(int state) {
        rrActionBar.setVisibility(state);
    }

    /**
     * Starts the push-triggered area state request on the thread pool; the thread reports back
     * through onGetStateForPushComplete, which reads the area id that the push receiver saved in
     * AreaModel.outsideAreaId.
     */
    private void refreshAreasStatesFromServerForPush() {
        new GetPanelAreaStateForPushThread(MainActivity.this, this).executeOnThreadPool();
    }

    /**
     * Clears the push flag, refreshes the area whose id equals the saved push area id, then resets
     * that id to "-1". The refresh must come first because both getAreaById and the id argument
     * read the saved value; for a push naming area "2", the area with id 2 is found and its page
     * is redrawn. The response text is not read.
     */
    @Override
    public void onGetStateForPushComplete(String response) {
        AreaModel.isPushAccepted = false;
        refreshExistArea(getAreaById(), AreaModel.outsideAreaId);
        AreaModel.outsideAreaId = "-1";
    }

    /**
     * Looks up the area by id on the current panel and hands the same id, as text, to
     * refreshExistArea; an unknown id gives a null area, which refreshExistArea ignores.
     */
    @Override
    public void onGetStatusComplete(int currAreaId) {
        AreaModel area = UserSession.getInstance().getCurrentPanel().getAreaById(currAreaId);
        refreshExistArea(area, currAreaId + "");
    }

    /**
     * Returns false when no fragment has the tag, when it exists but is hidden, or when the
     * fragment manager throws IllegalStateException.
     */
    public boolean isFragmentVisible(String tag) {
        boolean isExist = false;
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag(tag);
            if (fragment != null && fragment.isVisible()) {
                isExist = true;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Unlike isFragmentVisible, this is true for any fragment still known under the tag, including
     * one that is hidden or off screen.
     */
    public boolean isFragmentExist(String tag) {
        boolean isExist = false;
        try {
            FragmentManager fm = getSupportFragmentManager();
            return fm.findFragmentByTag(tag) != null;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Shows the error toast and stops the system-settings spinner, but only if that screen is
     * showing and its field is set.
     */
    @Override
    public void onResetPanelFailed() {
        GlobalMethods.showShortTost(this, R.string.action_error);
        if (isFragmentVisible("fragmentSysSettings")) {
            if (fragmentSysSettings != null) {
                fragmentSysSettings.stopAnim();
            }
        }
    }

    /**
     * After a panel reset the session has no current panel, so the app falls back to the panel
     * list. setPanelsMode sets stateMode to 2 before openSettings runs, which makes openSettings
     * fetch the panel list; the drawer is then opened at full screen width and locked open so it
     * cannot be swiped away.
     */
    @Override
    public void onResetPanelComplete() {
        UserSession.getInstance().setCurrentPanel(null);
        if (isFragmentVisible("fragmentSysSettings")) {
            if (fragmentSysSettings != null) {
                fragmentSysSettings.stopAnim();
            }
        }
        setPanelsMode();
        openSettings(GlobalMethods.getScreenWidth(this));
        lockOpenMenu(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.END);
    }

    /**
     * Pops only when an entry exists, so a call with an empty stack does nothing; exceptions from
     * a pop after state has been saved are printed and swallowed.
     */
    @Override
    public void popBackStack() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes one page of the areas fragment when that fragment is attached. The id text must
     * parse to an int other than -1; for example "abc" or "-1" leaves idx at -1 and nothing is
     * redrawn. idx is only a guard, as the page index comes from the area's list position.
     */
    private void refreshExistArea(AreaModel area, String panelAreaId) {
        FragmentMainAreas fmc = null;
        try {
            FragmentManager manager = getSupportFragmentManager();
            fmc = (FragmentMainAreas) manager.findFragmentByTag("fragmentMain");

        } catch (Exception e) {
            e.printStackTrace();
        }
        int idx = -1;
        try {
            idx = Integer.parseInt(panelAreaId);
        } catch (Exception e) {

        }
        // The pager's pages go by the area's place in the panel's list, not by its id.
        if (area != null && fmc != null && fmc.isAdded() && idx != -1) {
            fmc.refreshAreaUI(area, UserSession.getInstance().getCurrentPanel().getAreas().indexOf(area));
        }
    }

    /**
     * Compares AreaModel.outsideAreaId with each area id written as text; with the reset value
     * "-1" no normal area matches and null is returned, which makes refreshExistArea skip the
     * redraw.
     */
    private AreaModel getAreaById() {

        for (AreaModel model : UserSession.getInstance().getCurrentPanel().getAreas()) {
            if (AreaModel.outsideAreaId.equals("" + model.getId())) {
                return model;
            }
        }
        return null;
    }

    @Override
    public int getCurrentPicProcess() {
        return this.currentPicProcess;
    }

    @Override
    public void setCurrentPicProcess(int currPicProcess) {
        this.currentPicProcess = currPicProcess;
    }

    /**
     * Calls showReconnectProgress, which does nothing in this class, then asks the settings
     * fragment to refresh its session if one is registered under "fragmentSettings"; the call goes
     * through the fragmentSettings field rather than the found instance.
     */
    @Override
    public void refreshSession() {
        showReconnectProgress();
        Fragment fragment;
        try {
            FragmentManager fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentSettings");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        if (fragment != null)
            fragmentSettings.refreshSession();
    }

    /**
     * Clearing the bundle after the superclass has filled it means a recreated activity receives
     * an empty bundle, so no fragment or view state is carried over and onCreate rebuilds the
     * screen from scratch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("testOnSave", "onSaveInstanceState");
        outState.clear();
    }


    /**
     * Only a visible measurement-graph fragment adds items to the options menu; returning true
     * lets the menu be shown in every case, empty or not.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag("fragmentMeasurementGraph");
        if (fragment != null && fragment.isVisible()) {
            ((FragmentMeasurementGraph) fragment).openMenu(menu);
        }
        return true;
    }

    /**
     * Passes true, so Crashlytics collection is turned on on every start of this activity.
     */
    public void configurationDisableDebugCrashlytics() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The uncaught-exception handler is installed before the layout is inflated, so crashes
        // during setup already reach it.
        super.onCreate(savedInstanceState);
        configurationDisableDebugCrashlytics();
        configureGeneralCatch();
        setContentView(R.layout.activity_main);

        // NEW_LOGIN in the launch intent asks for a signed-out start; a missing extra or missing
        // bundle counts as false.
        Bundle extras = getIntent().getExtras();
        boolean isNewLogin = false;
        if (extras != null) {
            isNewLogin = extras.getBoolean("NEW_LOGIN");
        }

        if (savedInstanceState != null) {
            Log.d("testOnSave", "onCreate savedInstanceState!=null");
        }

        // createReceiver only builds the receivers; they are registered in onStart. The areas and
        // settings fragments are created here because onStart and many callbacks use both fields
        // before any other screen is opened.
        isFirstLoaded = true;
        createReceiver();
        fragmentMain = new FragmentMainAreas();
        fragmentSettings = new FragmentSettings();

        // initialize wires the views and must run after setContentView; both drawers are then shut
        // so the app starts on the centre frame.
        initialize();
        closeLeftDrawer();
        mDrawerLayout.closeDrawer(Gravity.END);
        if (userSession == null) {
            userSession = UserSession.getInstance();
        }

        // Places may only be initialized once per process, hence the check before passing the API
        // key from resources.
        if (!Places.isInitialized()) {
            String apiKey = getString(R.string.google_api_key);
            Places.initialize(getApplicationContext(), apiKey);
        }

        // onSignOutComplete clears the settings session, clears the areas screen if it is showing,
        // sets stateMode to 1 and opens the right drawer at full width.
        if (isNewLogin) {
            onSignOutComplete();
        }
    }

    /**
     * Opens the full-screen Places search asking only for id, name and position; the chosen place
     * comes back in onActivityResult under AUTOCOMPLETE_REQUEST_CODE and is sent to the map
     * fragment.
     */
    @Override
    public void setAddress() {
        List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
        Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                .build(this);
        startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
    }

    /**
     * The dialog cannot be cancelled by back or by tapping outside, so the user must choose:
     * update opens the store link, "no thanks" finishes this activity.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        Resources res = getResources();
        AlertDialog updateDialog = new AlertDialog.Builder(this)
                .setTitle(res.getString(R.string.force_app_update_title))
                .setMessage(res.getString(R.string.force_app_update_content))
                .setPositiveButton(res.getString(R.string.update), (dialog, which) -> redirectStore(updateUrl))
                .setNegativeButton(res.getString(R.string.no_thanks), (dialog, which) -> finish())
                .create();
        updateDialog.setCancelable(false);
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.show();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK makes the store page open as its own task instead of inside this
     * activity's task.
     */
    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Thread.setDefaultUncaughtExceptionHandler is process-wide, so the handler receives uncaught
     * exceptions from every thread, including the pool threads started here.
     */
    private void configureGeneralCatch() {
        MyExceptionHandler handler = new MyExceptionHandler(MainActivity.this);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }

    private void createReceiver() {

        this.initIntentFilter();
        // The push filter has one action built from the current package name; it is used only with
        // LocalBroadcastManager, so it matches broadcasts sent inside this process.
        pushBroadcastFilter = new IntentFilter(GatewayMobile.currentPackage + ".broadcast.PANEL_STATUS");
        pushNotificationReceiver = new PushNotificationReceiver();

        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                FragmentManager fm;
                Fragment fragment;
                int currAreaId;
                Resources rc = getResources();
                String action = intent.getAction();

                // Each branch compares the action with the package prefix plus a fixed suffix;
                // every suffix tested here must also be added in initIntentFilter or the broadcast
                // never arrives.
                if ((GatewayMobile.currentPackage + ".remote.code.invalid").equals(action)) {
                    GlobalMethods.showShortTost(context, context.getString(R.string.invalid_remote_user_pass));
                } else if ((GatewayMobile.currentPackage + ".error.msg").equals(action)) {
                    // Known server messages must match exactly, case and spacing included, to get
                    // their own toast; any other non-null message falls back to the generic
                    // action-failed text, and a missing message shows nothing.
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.getString("errorMsg") != null) {
                        String msg = extras.getString("errorMsg");

                        if (msg != null) {
                            if (msg.equals("Internal Server Error")) {
                                GlobalMethods.showShortTost(context, R.string.internal_server_error);
                            } else if (msg.equals("State didn't change")) {
                                GlobalMethods.showShortTost(context, R.string.state_didnt_change);
                            } else if (msg.equals("No permission to do action on specific area")) {
                                GlobalMethods.showShortTost(context, R.string.no_permission_action);
                            } else if (msg.equals("User code already taken")) {
                                GlobalMethods.showShortTost(context, R.string.user_code_already_taken);
                            } else {
                                GlobalMethods.showShortTost(context, R.string.action_failed);
                            }
                        }
                    }
                } else if ((GatewayMobile.currentPackage + ".login.invalid").equals(action)) {
                    // Both the login and busy branches also hide the main spinner through the
                    // areas fragment, since a login attempt left it running.
                    GlobalMethods.showShortTost(context, context.getString(R.string.invalid_user_pass));
                    toggleProgressBar(false);
                } else if ((GatewayMobile.currentPackage + ".server.busy").equals(action)) {
                    GlobalMethods.showShortTost(context, context.getString(R.string.panel_busy));
                    toggleProgressBar(false);
                } else if ((GatewayMobile.currentPackage + ".session.deactivate").equals(action)) {
                    GlobalMethods.showShortTost(context, "session deactivate");
                } else if ((GatewayMobile.currentPackage + ".send.panic.failed").equals(action)) {
                    GlobalMethods.showShortTost(context, rc.getString(R.string.panic_action_failed));
                }
                else if ((GatewayMobile.currentPackage + ".fill.area.status.complete").equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras == null && UserSession.getInstance().getCurrentPanel() != null) {
                        PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
                        if (fragmentMain != null) {
                            fragmentMain.refreshAreasUI();
                        } else {
                            stopProgressbar(false);
                            fragmentMain = new FragmentMainAreas();
                            replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");
                        }
                        setPanelName();
                        ExitdelayTimer.getInstance(MainActivity.this, myPanel.getAreas(), 1000);
                        myPanel.initPanicInfo(MainActivity.this);
                    } else if (extras != null && extras.getInt("areaid", -1) != -1) {
                        currAreaId = extras.getInt("areaid");
                        updateAreaWithoutServer(currAreaId);
                    }
                    GetAreasStatusQueue.getInstance().startProcess();
                } else if ((GatewayMobile.currentPackage + ".fill.area.status.fail").equals(action)) {
                    GlobalMethods.showShortTost(context, "Load area status was failed");
                } else if ((GatewayMobile.currentPackage + ".push.accepted").equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.getString("areaid") != null)

                    {
                        String value = extras.getString("areaid");
                        int panelAreaId = -1;
                        if (value != null) {
                            try {
                                panelAreaId = Integer.parseInt(value);
                            } catch (NumberFormatException e) {
                                Log.d(TAG, "NumberFormatException: onReceive in push.accepted");
                            }
                        }

                        PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
                        if (myPanel != null && !myPanel.isAreaInTimer(panelAreaId - 1)) {
                            loadAreas(myPanel);
                        }
                    }
                } else if ((GatewayMobile.currentPackage + ".canceled.panic").equals(action)) {
                    fragment = null;
                    try {
                        fm = getSupportFragmentManager();
                        fragment = fm.findFragmentByTag("fragmentMain");
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                    if (fragment != null && fragment.isVisible()) {
                        AreaModel.setPanicAlarm(2);
                        loadAreas(UserSession.getInstance().getCurrentPanel()
                        );
                    }
                } else if ((GatewayMobile.currentPackage + ".started.panic").equals(action)) {
                    fragment = null;
                    try {
                        fm = getSupportFragmentManager();
                        fragment = fm.findFragmentByTag("fragmentMain");
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        return;
                    }
                    if (fragment != null && fragment.isVisible()) {
                        AreaModel.setPanicAlarm(1);
                        loadAreas(UserSession.getInstance().getCurrentPanel());
                    }
                } else if ((GatewayMobile.currentPackage + ".fill.all.status.complete").equals(action)) {
                    MainActivity.getAllStatusCounter = 0;
                    initAreas();
                } else if ((GatewayMobile.currentPackage + ".fill.all.status.failed").equals(action)) {
                    GlobalMethods.showShortTost(context, rc.getString(R.string.get_area_status_failed));
                } else if ((GatewayMobile.currentPackage + ".change.status").equals(action)) {
                    loadAreas(UserSession.getInstance().getCurrentPanel());
                } else if ((GatewayMobile.currentPackage + ".start.alarm").equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.getString("areaId") != null) {
                        String value = extras.getString("areaId");
                        int areaId = -1;
                        if(value != null)
                        {
                            try {
                                areaId = Integer.parseInt(value);
                            }
                            catch (NumberFormatException e)
                            {
                               Log.d(TAG,"NumberFormatException: onReceive in start.alarm");
                            }
                        }
                        if(areaId!=-1) {
                            getAreaStatusById((areaId - 1));
                        }
                    }
                } else if ((GatewayMobile.currentPackage + ".update.area.fail")
                        .equals(action)) {

                    GlobalMethods
                            .showShortTost(context,
                                    rc.getString(R.string.update_area_failed));
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.getString("processType") != null && extras.getString("processType") != null
                            && "FORCE".equals(extras.getString("processType"))) {
                        MainActivity.this.closeForceArmPopup();
                    }
                } else if ((GatewayMobile.currentPackage + ".change.bypass.status")
                        .equals(action)) {
                    if (!ZoneModel.isChangeBypassInProcess) {
                        UserSession us = UserSession.getInstance();
                        new GetZonesStatusWithActionThread(MainActivity.this,
                                us, null).executeOnThreadPool();
                    }
                } else if ((GatewayMobile.currentPackage + ".panel.connect.failed")
                        .equals(action)) {
                    GlobalMethods
                            .showShortTost(context, rc.getString(R.string.panel_connect_failed));
                } else if ((GatewayMobile.currentPackage + ".get.status.failed")
                        .equals(action)) {
                    Bundle extras = intent.getExtras();
                    if (extras != null && extras.getString("errorMsg") != null) {
                        GlobalMethods.showShortTost(context, extras.getString("errorMsg"));
                    } else {
                        GlobalMethods.showShortTost(context, rc.getString(R.string.get_status_failed));
                    }

                } else if ((GatewayMobile.currentPackage + ".req.location.permission.start.scan").equals(action)) {
                    requestSystemLocationPermission();
                } else if ((GatewayMobile.currentPackage + ".req.location.permission").equals(action)) {
                    requestSystemLocationPermission();
                } else if ((GatewayMobile.currentPackage + ".prev.location.permission").equals(action)) {
                    loadPermissionPreview();
                } else if ((GatewayMobile.currentPackage + ".connect.ap.complete").equals(action)) {
                    toggleWifiStateInitiated(true);
                } else if ((GatewayMobile.currentPackage + ".panel.ap.wifi.config.close").equals(action) ||
                        (GatewayMobile.currentPackage + ".panel.ap.wifi.config.success").equals(action)) {

                    int stageID = GlobalMethods.getIntInPreference("apWifiStage", -1);
                    if (stageID != 5) {
                        showWifiConnDialog(getResources().getString(R.string.network_reconnect), getResources().getString(R.string.connection));
                        new CheckNetworkOnlineThread(MainActivity.this, MainActivity.this).executeOnThreadPool();
                    }
                } else if ((GatewayMobile.currentPackage + ".panel.ap.wifi.state.change").equals(action)) {
                    boolean wifiState;
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        wifiState = extras.getBoolean("state", false);
                        toggleWifiStateInitiated(wifiState);
                    }
                } else if ((GatewayMobile.currentPackage + ".sound.action").equals(action)) {
                    int soundType = intent.getIntExtra("soundAction", 0);
                    switch (soundType) {
                        case 1:
                            prepareSound(1);
                            break;
                        case 2:
                            prepareSound(2);
                            break;
                        case 3:
                            prepareSound(3);
                            break;
                        case 4:
                            prepareSound(4);
                            break;
                        default:
                            break;
                    }
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    try {
                        if (GlobalMethods.IsNetworkConnected(MainActivity.this)) {
                            showDialogNwSuccess();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if ((GatewayMobile.currentPackage + ".server.forbidden").equals(action)) {
                    GlobalMethods.showShortTost(MainActivity.this, R.string.server_forbidden_error);
                } else if ((GatewayMobile.currentPackage + ".server.request.timeout").equals(action)) {
                    GlobalMethods.showShortTost(MainActivity.this, R.string.server_request_timeout_error);
                } else if ((GatewayMobile.currentPackage + ".internet.server.error").equals(action)) {
                    GlobalMethods.showShortTost(MainActivity.this, R.string.internet_server_error);
                } else if ((GatewayMobile.currentPackage + ".user.code.invalid.info").equals(action)) {
                    GlobalMethods.showShortTost(MainActivity.this, R.string.invalid_usercode);
                    Looper mainLooper = Looper.getMainLooper();
                    new Handler(mainLooper).postDelayed(() -> CustomDialog.getInstance().showUserCodeRemotePassDialog(context, (isUserCodeSaved, isRemotePassSaved) -> {


                        WsUsers.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);
                        WsPanels.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);
                        WsCleanNewDevices.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);
                        WsDectDevice.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);
                        WsDevice.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);
                        WsLoadNewDevices.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);

                        AreaWebService.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);
                        PicWebService.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);
                        WebService.getInstance().setWaitForUserRemoteSaved(isUserCodeSaved, isRemotePassSaved);

                    }), 500);


                } else if ((GatewayMobile.currentPackage + ".save.user.code.remote.pass.in.server")
                        .equals(action)) {
                    String userCode = null, remotePass = null;
                    Bundle extras = intent.getExtras();
                    if (extras != null) {
                        userCode = extras.getString("userCode");
                        remotePass = extras.getString("remotePass");
                    }
                    if (userCode != null && remotePass != null) {
                        new UpdatePanelThread(MainActivity.this, MainActivity.this, userCode, remotePass)
                                .executeOnThreadPool();
                    }
                } else if ((GatewayMobile.currentPackage + ".input.error").equals(action)) {
                    GlobalMethods.showShortTost(MainActivity.this, R.string.input_error);

                } else if ((GatewayMobile.currentPackage + ".change.state.area").equals(action)) {
                    int area_id = -1;
                    area_id = intent.getIntExtra("areaId", -1);
                    if (area_id != -1) {
                        if (UserSession.getInstance().getCurrentPanel() != null) {
                            refreshExistArea(UserSession.getInstance().getCurrentPanel()
                                    .getAreaById(area_id), area_id + "");
                        }
                    }
                }
                else if ((GatewayMobile.currentPackage + ".request.permission.scan.wifi").equals(action)) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4);
                }

            }
        };
    }

    /**
     * Every action the receiver tests must be listed here as well, and the connectivity action is
     * the only one not built from the package prefix.
     */
    private void initIntentFilter() {
        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(GatewayMobile.currentPackage + ".error.msg");
        filter.addAction(GatewayMobile.currentPackage + ".remote.code.invalid");
        filter.addAction(GatewayMobile.currentPackage + ".login.invalid");
        filter.addAction(GatewayMobile.currentPackage + ".server.busy");
        filter.addAction(GatewayMobile.currentPackage + ".session.deactivate");
        filter.addAction(GatewayMobile.currentPackage + ".fill.area.status.complete");
        filter.addAction(GatewayMobile.currentPackage + ".fill.area.status.fail");
        filter.addAction(GatewayMobile.currentPackage + ".send.panic.failed");
        filter.addAction(GatewayMobile.currentPackage + ".timer.output");
        filter.addAction(GatewayMobile.currentPackage + ".push.accepted");
        filter.addAction(GatewayMobile.currentPackage + ".canceled.panic");
        filter.addAction(GatewayMobile.currentPackage + ".started.panic");
        filter.addAction(GatewayMobile.currentPackage + ".change.status");
        filter.addAction(GatewayMobile.currentPackage + ".fill.all.status.complete");
        filter.addAction(GatewayMobile.currentPackage + ".fill.all.status.failed");
        filter.addAction(GatewayMobile.currentPackage + ".start.alarm");
        filter.addAction(GatewayMobile.currentPackage + ".update.area.fail");
        filter.addAction(GatewayMobile.currentPackage + ".change.bypass.status");
        filter.addAction(GatewayMobile.currentPackage + ".panel.connect.failed");
        filter.addAction(GatewayMobile.currentPackage + ".get.status.failed");
        filter.addAction(GatewayMobile.currentPackage + ".req.location.permission");
        filter.addAction(GatewayMobile.currentPackage + ".close.location.permission");
        filter.addAction(GatewayMobile.currentPackage + ".prev.location.permission");
        filter.addAction(GatewayMobile.currentPackage + ".connect.ap.complete");
        filter.addAction(GatewayMobile.currentPackage + ".panel.ap.wifi.config.success");
        filter.addAction(GatewayMobile.currentPackage + ".panel.ap.wifi.config.close");
        filter.addAction(GatewayMobile.currentPackage + ".panel.ap.wifi.state.change");
        filter.addAction(GatewayMobile.currentPackage + ".sound.action");
        filter.addAction(GatewayMobile.currentPackage + ".change.state.area");
        filter.addAction(GatewayMobile.currentPackage + ".server.forbidden");
        filter.addAction(GatewayMobile.currentPackage + ".server.request.timeout");
        filter.addAction(GatewayMobile.currentPackage + ".internet.server.error");
        filter.addAction(GatewayMobile.currentPackage + ".user.code.invalid.info");
        filter.addAction(GatewayMobile.currentPackage + ".save.user.code.remote.pass.in.server");
        filter.addAction(GatewayMobile.currentPackage + ".input.error");
        filter.addAction(GatewayMobile.currentPackage + ".request.permission.scan.wifi");
        filter.addAction(GatewayMobile.currentPackage + ".req.location.permission.start.scan");
    }

    @SuppressLint("InflateParams")

    private void showDialogNwSuccess() {
        if (dialogNetwork != null && dialogNetwork.isShowing()) {

            aviPbPanic = dialogNetwork.findViewById(R.id.aviPbPanic);
            if (aviPbPanic == null)
                return;

            aviPbPanic.setVisibility(View.GONE);
            ((TextView) dialogNetwork.findViewById(R.id.tvContent)).setText(getResources().getString(R.string.connected));
            toggleWifiStateInitiated(false);
            GlobalMethods.setIntInPreference("apWifiStage", 5);
        }
    }

    /**
     * On failure the reconnect dialog keeps its spinner and text; only its own button closes it.
     */
    @Override
    public void onGetOnlineFailed() {

    }

    @Override
    public void onGetOnlineSuccess() {
        showDialogNwSuccess();
    }

    /**
     * One dialog instance is created lazily and reused; showWifiConnDialog resets its content each
     * time, and showDialogNwSuccess reads it to decide whether to act.
     */
    private Dialog dialogNetwork;

    @SuppressLint("InflateParams")
    public void showWifiConnDialog(String msg, String title) {

        // A dialog already showing is left as it is, so repeated close broadcasts do not stack
        // dialogs or reset the text.
        if (dialogNetwork != null && dialogNetwork.isShowing())
            return;
        if (dialogNetwork == null)
            dialogNetwork = new Dialog(this, R.style.dialogAnimSliding);
        dialogNetwork.setCancelable(false);
        dialogNetwork.setContentView(R.layout.custom_dialog_two_options);

        TextView dialogTitle = dialogNetwork.findViewById(R.id.tvTitle);
        dialogTitle.setText(title);

        aviPbPanic = dialogNetwork.findViewById(R.id.aviPbPanic);
        aviPbPanic.setVisibility(View.VISIBLE);

        TextView tvContent = dialogNetwork.findViewById(R.id.tvContent);
        tvContent.setText(msg);

        // The only visible button dismisses the dialog; the second button of the shared two-option
        // layout is hidden.
        Button btnPositive = dialogNetwork.findViewById(R.id.btnPositive);
        btnPositive.setOnClickListener(v -> dialogNetwork.dismiss());

        Button btnNegative = dialogNetwork.findViewById(R.id.btnNegative);
        btnNegative.setVisibility(View.GONE);

        dialogNetwork.show();
    }

    /**
     * Raises the music stream only when it is below 3, to half the stream's maximum with integer
     * truncation; for a maximum of 15 the level becomes 7. Levels of 3 or more are left as set,
     * and no volume UI is shown.
     */
    public void controlVolume() {

        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.d("controlVolume", "" + currentVolume);

        if (currentVolume < 3) {
            float percent = 0.5f;
            int halfVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * percent);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, halfVolume, 0);
        }
    }

    /**
     * Each call builds a new track list with one resource and starts playback. currentTrack is not
     * reset here; it goes back to 0 when the list runs out, so with one track exeSound plays index
     * 0 and onCompletion finds 1 equal to the size and resets it.
     */
    private void prepareSound(int iSound) {

        controlVolume();
        arrTracks = new ArrayList<>();

        switch (iSound) {
            case 1:
                arrTracks.add(R.raw.area_disarmed);
                exeSound();
                break;
            case 2:
                arrTracks.add(R.raw.area_armed);
                exeSound();
                break;
            case 3:
                arrTracks.add(R.raw.stay_armed);
                exeSound();
                break;
            case 4:
                arrTracks.add(R.raw.panic);
                exeSound();
                break;
            default:
                break;
        }
    }

    /**
     * The finished player is released before the next one is made; when all tracks have played,
     * the index is reset for the next sound.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        mp.release();
        if (currentTrack < arrTracks.size()) {
            exeSound();
        } else {
            currentTrack = 0;
        }
    }

    /**
     * An index past the end resets to 0 and plays nothing; otherwise the track at the index is
     * played and the index moves on by one.
     */
    private void exeSound() {

        if (currentTrack >= arrTracks.size()) {
            currentTrack = 0;
            return;
        }
        // MediaPlayer.create returns a player that is already prepared, so it can be started at
        // once.
        mediaPlayer = MediaPlayer.create(MainActivity.this.getApplicationContext(), arrTracks.get(currentTrack++));
        mediaPlayer.setOnCompletionListener(MainActivity.this);
        mediaPlayer.setOnPreparedListener(MainActivity.this);
        mediaPlayer.start();
    }

    /**
     * Also starts the player held in the mediaPlayer field, not the one passed in, when a prepare
     * completes.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    @Override
    public void toggleWifiStateInitiated(boolean isShow) {
        wifiStateInitiated = isShow;
        if (isShow) {
            ivWifiOffState.setVisibility(View.VISIBLE);
        } else {
            ivWifiOffState.setVisibility(View.GONE);
        }
    }

    /**
     * Below Android M permissions are granted at install time, so the flow continues directly;
     * otherwise it continues only if location permission is already held, and asks for it if not.
     */
    private void requestSystemLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || GlobalMethods.checkLocationPermission(this)) {
            continueAfterLocationConfirm();
        } else {
            requestLocationPermission();
        }
    }

    /*
     * Activity has android.Manifest.permission.ACCESS_FINE_LOCATION
     * for this step
     */
    private void continueAfterLocationConfirm() {
        // States 1 and 2 start the background location service, state 16 tells the wifi
        // configuration screen it may scan, and a pending map request opens the map. The prompt to
        // turn location services on comes last, so these steps run even while services are off.
        if (stateMode == 1 || (stateMode== 2)) {
            startLocation();
        } else if(stateMode==16){
            sendBroadcast(new Intent(GatewayMobile.currentPackage + ".req.location.permission.start.scan.confirm"));
        }
        if (isTryToLoadMap) {
            openMap();
            isTryToLoadMap = false;
        }
        if (!GlobalMethods.isServiceLocationEnabled(this)) {
            showLocationServiceTurnOnDialog();
        }
    }

    /**
     * close Location Permission dialog
     */
    private void closeLocationPermission() {

        // All permission and notification dialogs share the dialog field, and the alert builder
        // dialog uses dlg, so this one method closes whichever is open.
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
        }
        if (dlg != null) {
            dlg.cancel();
            dlg.dismiss();
        }
    }

    /**
     * Requests to access Location permission
     */
    @SuppressWarnings({ "unused", "WeakerAccess" })
    public void requestLocationPermission() {
        // Asks for fine and coarse location through PermissionManager. On a grant, permission is
        // checked again on M and above before continuing; a denial, or any Throwable from the
        // request, closes the dialogs and shows the permission-denied toast.
        try {
            PermissionManager.getInstance(MainActivity.this)
                    .checkPermissions(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                            new PermissionManager.PermissionRequestListener() {
                                @Override
                                public void onPermissionGranted() {

                                    closeLocationPermission();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            && !GlobalMethods.checkLocationPermission(MainActivity.this)) {
                                        GlobalMethods.showShortTost(MainActivity.this, R.string.permission_denied);
                                    } else {
                                        continueAfterLocationConfirm();
                                    }

                                }

                                @Override
                                public void onPermissionDenied() {
                                    closeLocationPermission();
                                    GlobalMethods.showShortTost(MainActivity.this, R.string.permission_denied);
                                }
                            });

        } catch (Throwable e) {
            closeLocationPermission();
            GlobalMethods.showShortTost(MainActivity.this, R.string.permission_denied);
        }
    }

    /**
     * Any permission dialog is closed first; the service intent carries "order" 1, while onStart
     * starts the same service without an order extra.
     */
    private void startLocation() {

        closeLocationPermission();
        Intent serviceIntent = new Intent(MainActivity.this, BackgroundLocationService.class);
        serviceIntent.putExtra("order", 1);
        startService(serviceIntent);
    }

    /**
     * loads Location Permission dialog
     */
    @Override
    public void loadPermissionPreview() {

        // A missing permission takes precedence over a disabled location service. The notification
        // dialog is tried afterwards, but it returns while another dialog is showing, so each call
        // shows at most one dialog.
        boolean gpsEnabled = GlobalMethods.isServiceLocationEnabled(MainActivity.this);
        boolean granted = GlobalMethods.checkLocationPermission(MainActivity.this);

        if (!granted) {
            showLocationPermissionPreviewDialog();
        } else if (!gpsEnabled) {
            showLocationServiceTurnOnDialog();
        }
        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showNotificationsTurnOnDialog();
        }
    }

    /**
     * display Location Permission dialog
     */
    @SuppressWarnings("WeakerAccess")
    public void showLocationPermissionPreviewDialog() {

        // Three checks keep the dialog from appearing: already seen in this activity, another
        // dialog showing, or a "remind me later" time still in the future.
        if (isLocPermissionSeen)
            return;
        if ((dialog != null && dialog.isShowing()))
            return;

        if (!isPermissionDialogRemindTsExpired()) {
            return;
        }

        isLocPermissionSeen = true;
        dialog = new Dialog(this, R.style.PermissionDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_permission_preview);

        TextView title = dialog.findViewById(androidx.media.R.id.title);
        String appName = getString(R.string.app_name);
        String strTitle = String.format(getString(R.string.preview_location_permission_title), appName);
        title.setText(strTitle);

        TextView subTitle = dialog.findViewById(R.id.msg);
        String strSub = String.format(getString(R.string.preview_location_permission_sub_title), appName);
        subTitle.setText(strSub);

        dialog.findViewById(R.id.btnNext).setOnClickListener(v -> requestSystemLocationPermission());
        dialog.findViewById(R.id.btnSkip).setOnClickListener(v -> closeLocationPermission());
        dialog.findViewById(R.id.btnRemindIn3Month).setOnClickListener(v -> {
            // "Remind in 3 months" stores now plus 90 days in milliseconds under the shared
            // location key, which also hides the location-service dialog until that time.
            GlobalMethods.setLongInPreference(PERMISSION_DIALOG_TS_PREF, (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(90)));
            closeLocationPermission();
        });
        dialog.show();
    }

    /**
     * True once the current time reaches the stored time; with nothing stored the default 0 makes
     * it true. For a reminder set 90 days ahead, the difference stays negative until those days
     * pass.
     */
    private boolean isPermissionDialogRemindTsExpired() {
        long ts = GlobalMethods.getLongInPreference(PERMISSION_DIALOG_TS_PREF, 0);
        return ((System.currentTimeMillis() - ts) >= 0);
    }

    private boolean isNotificationDialogRemindTsExpired() {
        long ts = GlobalMethods.getLongInPreference(NOTIFICATION_DIALOG_TS_PREF, 0);
        return ((System.currentTimeMillis() - ts) >= 0);
    }

    /**
     * Takes the same three checks as the permission preview, with its own once-per-instance flag
     * but the shared location reminder key.
     */
    public void showLocationServiceTurnOnDialog() {

        if (isLocServiceOnDialogSeen)
            return;
        if ((dialog != null && dialog.isShowing()))
            return;

        if (!isPermissionDialogRemindTsExpired()) {
            return;
        }

        isLocServiceOnDialogSeen = true;
        dialog = new Dialog(this, R.style.PermissionDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_permission_preview_with_userid);

        Button btnAllow = dialog.findViewById(R.id.btnAllow);
        btnAllow.setText(R.string.next);
        // Opens the system location settings with request code 3; on return, onActivityResult
        // checks whether location is now on and continues the permission flow.
        btnAllow.setOnClickListener(v -> {
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3);
            closeLocationPermission();
        });
        dialog.findViewById(R.id.btnSkip).setOnClickListener(v -> closeLocationPermission());
        dialog.findViewById(R.id.btnRemindIn3Month).setOnClickListener(v -> {
            GlobalMethods.setLongInPreference(PERMISSION_DIALOG_TS_PREF, (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(90)));
            closeLocationPermission();
        });
        dialog.show();
    }

    /**
     * Show dialog to request permission from user to access notifications
     */
    public void showNotificationsTurnOnDialog() {

        // Uses its own reminder key, so postponing location prompts does not hide this dialog, and
        // the reverse.
        if (isNotificationAllowDialogSeen)
            return;
        if ((dialog != null && dialog.isShowing()))
            return;

        if (!isNotificationDialogRemindTsExpired()) {
            return;
        }

        isNotificationAllowDialogSeen = true;
        dialog = new Dialog(this, R.style.PermissionDialog);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.fragment_permission_preview);

        TextView title = dialog.findViewById(androidx.media.R.id.title);
        title.setText(R.string.notif_turn_on_dlg_title);

        TextView subTitle = dialog.findViewById(R.id.msg);
        subTitle.setText(R.string.notif_turn_on_dlg_msg);

        ImageView icon = dialog.findViewById(R.id.icon);
        icon.setImageResource(R.drawable.logo_paper_plane);

        Button btnAllow = dialog.findViewById(R.id.btnNext);
        btnAllow.setText(R.string.notify_me);

        // Opens the app's notification settings, setting the package both under "app_package" with
        // the uid and under android.provider.extra.APP_PACKAGE, the extra that newer settings
        // screens read.
        btnAllow.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", getPackageName());
            intent.putExtra("app_uid", getApplicationInfo().uid);
            intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
            startActivity(intent);
            closeLocationPermission();
        });
        dialog.findViewById(R.id.btnSkip).setOnClickListener(v -> closeLocationPermission());
        dialog.findViewById(R.id.btnRemindIn3Month).setOnClickListener(v -> {
            GlobalMethods.setLongInPreference(NOTIFICATION_DIALOG_TS_PREF, (System.currentTimeMillis() + TimeUnit.DAYS.toMillis(90)));
            closeLocationPermission();
        });
        dialog.show();
    }

    /**
     * display Setting's Location Permission on mobile
     */
    @SuppressWarnings("WeakerAccess")
    public void showSettingLocationPermission() {

        // The positive button opens location settings with request code 3, the same code as the
        // service dialog, so onActivityResult continues the flow in the same way.
        AlertDialog.Builder altDialog = new AlertDialog.Builder(this);
        dlg = altDialog.create();
        altDialog.setMessage(getResources().getString(R.string.location_permission_msg));

        altDialog.setPositiveButton(getResources().getString(R.string.open_location_settings),
                (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3));

        altDialog.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dlg.cancel();
            dlg.dismiss();
        });

        altDialog.show();
    }

    /**
     * Code 3 returns from location settings: if location is now on, permission is requested when
     * missing or the flow continues; if still off, nothing happens. The autocomplete code sends
     * the chosen position to mapFragment, which openMap or showGpsTrackerOnMap must have set;
     * errors and cancellation are only logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 3) {
            boolean isGpsOn = GlobalMethods.isServiceLocationEnabled(MainActivity.this);
            if (isGpsOn) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !GlobalMethods.checkLocationPermission(MainActivity.this)) {
                    requestLocationPermission();
                } else {
                    continueAfterLocationConfirm();
                }
            }
        } else if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(intent);
                mapFragment.setLocate(place.getLatLng());
                Log.i(TAG, "Place: " + place.getName() + ", " + place.getId());
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(intent);
                if (status.getStatusMessage() != null) {
                    Log.i(TAG, status.getStatusMessage());
                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "canceled");
            }
        }
    }

    /**
     * Sets the same progress flag on every area of the current panel; callers pass false to clear
     * the spinners before the areas screen is rebuilt.
     */
    private void stopProgressbar(boolean isShowProgress) {

        for (AreaModel area : UserSession.getInstance().getCurrentPanel().getAreas()) {
            area.setIsShowProgressBar(isShowProgress);
        }
    }


    /**
     * Finds areas by id and passes their list position to trigger; for ids [1, 2, 5] and idx 5,
     * position 2 is redrawn. No server request is made, and nothing happens without a current
     * panel or a matching id.
     */
    @Override
    public void updateAreaWithoutServer(int idx) {

        PanelModel currPanel = UserSession.getInstance().getCurrentPanel();

        if (currPanel != null) {
            for (int i = 0; i < currPanel.getAreas().size(); i++) {
                if (currPanel.getAreas().get(i).getId() == idx) {
                     Log.d("onTrigger", "call1");
                   trigger(currPanel.getAreas().get(i),i);
                }
            }
        }
    }


    /**
     * The siren stop is broadcast after the superclass has run, each time the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.siren"));
    }

    @Override
    public void onStart() {
        // Clearing the stop flag re-enables back handling, which onStop disables.
        super.onStart();

        isRiskBeDestroy = false;

        // Only a signed-in session leads to location work: with service and permission the
        // tracking service starts, with permission only the service prompt shows, and without
        // permission the preview dialog shows.
        if (UserSession.getInstance().isActive()) {
            boolean isServiceOn = GlobalMethods.isServiceLocationEnabled(MainActivity.this);
            boolean isGratned = GlobalMethods.checkLocationPermission(MainActivity.this);

            if ((isServiceOn && isGratned)) {
                try {
                    Intent intent = new Intent(MainActivity.this, BackgroundLocationService.class);
                    startService(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if ((!isServiceOn && isGratned)) {
                showLocationServiceTurnOnDialog();
            } else if ((!isGratned)) {
                showLocationPermissionPreviewDialog();
            }
        }

        // From Android 13 the flag keeps other apps from sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13 a permission that only this app holds keeps the receiver to it.
            registerReceiver(receiver, filter, getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        // The push receiver is registered with the local broadcast manager only, and both
        // receivers are removed again in onStop.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushNotificationReceiver, pushBroadcastFilter);

        // On the first start after onCreate, the areas fragment gets one page in its arguments
        // before it is attached, and the settings fragment is put into the right drawer on the
        // back stack.
        if (isFirstLoaded) {

            Bundle args = new Bundle();
            args.putInt("numPages", 1);
            fragmentMain.setArguments(args);
            replaceFragment(R.id.frRight, fragmentSettings, true, "fragmentSettings");
            isFirstLoaded = false;
        }
        // The forced-update check runs on every start; when an update is needed, onUpdateNeeded
        // shows the blocking dialog.
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    /**
     * After remote config arrives, the update check runs again only while this window has focus.
     */
    @Override
    public void onFirebaseRemoteConfigFetched() {
        boolean hasFocus = hasWindowFocus();

        if(hasFocus){
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        }
    }
    /**
     * False when the current user has no permission object; otherwise the wizard flag on that
     * object decides.
     */
    @Override
    public boolean canAccessAddDeviceWizard() {
        return UserSession.getInstance().getCurrentUser().userPermission != null && UserSession.getInstance().getCurrentUser().userPermission.canAccessAddDeviceWizard;
    }


    /**
     * True from onStop until the next onStart; onBackPressed returns early while it is set.
     */
    private boolean isRiskBeDestroy = false;
    /**
     * Both unregister calls share one try; an IllegalArgumentException, which is thrown for a
     * receiver that is not registered, is only logged.
     */
    @Override
    public void onStop() {
        super.onStop();
        isRiskBeDestroy = true;
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
                LocalBroadcastManager.getInstance(this).unregisterReceiver(pushNotificationReceiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "error unregisterReceiver:" + e.getMessage());
            }
        }
    }

    /**
     * Starts or stops the header spinner; a missing spinner view makes this a no-op.
     */
    @Override
    public void toggleAvlPbState(boolean isVisible) {
        if(avlPbMainHeader == null)
            return;

        if (isVisible) {
            startAnim(avlPbMainHeader);
        } else {
            stopAnim(avlPbMainHeader);
        }
    }

    /**
     * The smooth show and hide calls are wrapped so that an exception from the indicator view is
     * printed instead of crashing the caller.
     */
    public void startAnim(AVLoadingIndicatorView avlPbView) {
        if (avlPbView != null) {
            try {
                avlPbView.smoothToShow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void stopAnim(AVLoadingIndicatorView avlPbView) {
        if (avlPbView != null) {
            try {
                avlPbView.smoothToHide();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the items into a new list, so the adapter gets its own list and later changes to the
     * source do not reach it.
     */
    private ArrayList<ZoneModel> createZonesDeliver(ArrayList<ZoneModel> arrTmp) {

        ArrayList<ZoneModel> arrZones = new ArrayList<>();
        arrZones.addAll(arrTmp);


        return arrZones;
    }

    /**
     * aviPbPanic is looked up again from dialogNetwork whenever that dialog is set up or updated,
     * so it always points into the network dialog.
     */
    private AVLoadingIndicatorView avlPbMainHeader, aviPbPanic;

    private void initialize() {

        // Stores the resources for later set-mode methods, then binds the header views and sets
        // their click handlers.
        rc = this.getResources();

        avlPbMainHeader = findViewById(R.id.aviPbMainHeader);

        rrActionBar = findViewById(R.id.rrActionBar);
        ibRightMenu = findViewById(R.id.ibRightMenu);
        ibRightMenu.setOnClickListener(v -> setMenuRightMode());

        ibBack = findViewById(R.id.ibBack);
        ibBack.setOnClickListener(v -> onBackPressed());

        ibCameras = findViewById(R.id.ibCameras);
        // The camera list begins with an extra entry of id -1, which selectCamera treats as "all
        // cameras"; without a current panel the tap is ignored.
        ibCameras.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InflateParams")
            @Override
            public void onClick(View v) {
                if (UserSession.getInstance().getCurrentPanel() == null)
                    return;

                ArrayList<ZoneModel> arrTmp = new ArrayList<>(UserSession.getInstance().getCurrentPanel().getMyCameraZones());
                ZoneModel zoneAll = new CameraZoneModel();
                zoneAll.setId(-1);
                arrTmp.add(0, zoneAll);

                zonesCameraAdapter = new ZoneAdapterCameras(MainActivity.this,
                        R.layout.row_zone_camera,
                        createZonesDeliver(arrTmp), MainActivity.this);
                showCamerasPopupList(v);


            }

        });

        ivWifiOffState = findViewById(R.id.ivWifiOffState);
        ibDeleteUser = findViewById(R.id.ibDeleteUser);
        ibDeleteUser.setOnClickListener(v -> MainActivity.this.deleteUser());

        btnPanelsMenu = findViewById(R.id.btnPanelsMenu);
        btnPanelsMenu.setOnClickListener(v -> {

            // In pictures mode (7) the button toggles the camera menu drawer; in other modes it
            // closes an open settings drawer or opens it at 90% of screen width, for example 972
            // pixels on a 1080-pixel screen.
            if (stateMode == 7) {

                if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                    closeSettings();
                } else {
                    openCameraMenu();
                }

            } else if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
                closeSettings();
            } else {
                // This listener is only set on btnPanelsMenu, so the id check always passes and
                // stateMode becomes 2, which makes openSettings also fetch the panel list.
                if (v.getId() == R.id.btnPanelsMenu) {
                    stateMode = 2;
                }
                lockOpenMenu(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
                openSettings((GlobalMethods.getScreenWidth(MainActivity.this) * 9) / 10);
            }
        });

        fadeIn = GlobalMethods.initFading();
        fadeOut = GlobalMethods.initFadingOut();

        tvMainTitle = findViewById(R.id.tvMainTitle);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Opening the left drawer is broadcast so other parts of the app can react; closing
            // the right drawer locks it closed, so it cannot be swiped open until code unlocks or
            // reopens it.
            @Override
            public void onDrawerOpened(View drawerView) {
                if (drawerView.getId() == frLeft.getId()) {
                    sendBroadcast(new Intent(GatewayMobile.currentPackage + ".open.left.menu"));
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView.getId() == frRight.getId()) {
                    mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
                }
            }
        });
        frCenter = findViewById(R.id.frCeneter);
        frRight = findViewById(R.id.frRight);

        frLeft = findViewById(R.id.frLeft);

        // Both drawers start at full screen width; openSettings, openCameraMenu and openLeftDrawer
        // set other widths before they open.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(GlobalMethods.getScreenWidth(this), DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        frRight.setLayoutParams(params);

        DrawerLayout.LayoutParams params1 = new DrawerLayout.LayoutParams(GlobalMethods.getScreenWidth(this), DrawerLayout.LayoutParams.MATCH_PARENT);
        params1.gravity = Gravity.START;
        frLeft.setLayoutParams(params1);

    }

    /**
     * Sub-screen header: only the back button shows; INVISIBLE keeps the space of the hidden
     * buttons so the title does not move.
     */
    private void setToolbar() {

        ibBack.setVisibility(View.VISIBLE);
        ibRightMenu.setVisibility(View.INVISIBLE);

        btnPanelsMenu.setVisibility(View.INVISIBLE);
        ibCameras.setVisibility(View.INVISIBLE);
    }

    private void showCamerasPopupList(View anchor) {

        // A modal popup anchored to the camera button, two thirds of the screen wide, using the
        // adapter built just before on the button's click.
        listPopupWindow = new ListPopupWindow(this);
        listPopupWindow.setModal(true);
        listPopupWindow.setAdapter(zonesCameraAdapter);
        listPopupWindow.setAnchorView(anchor);
        listPopupWindow
                .setWidth((GlobalMethods.getScreenWidth(this) * 2) / 3);

        listPopupWindow.show();
    }

    /**
     * The popup is closed first; a real camera becomes the current camera and is loaded, while the
     * id -1 entry clears the selection and loads all pictures. The adapter is refreshed either way
     * so it can mark the current camera.
     */
    @Override
    public void selectCamera(ZoneModel zone, int position) {
        if (listPopupWindow != null)
            listPopupWindow.dismiss();

        if (zone.getId() != -1) {
            CameraZoneModel.currentCamera = zone;
            zonesCameraAdapter.notifyDataSetChanged();
            loadCamera(zone, position);
        } else {
            CameraZoneModel.currentCamera = null;
            zonesCameraAdapter.notifyDataSetChanged();
            loadAllPictures();
        }

    }

    /**
     * Clears the area pages only when the areas screen is visible, and acts on the fragmentMain
     * field rather than the instance found by tag.
     */
    @Override
    public void signOut() {
        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentMain");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (fragment != null && fragment.isVisible()) {
            fragmentMain.clearAreasUi();
        }
    }

    /**
     * Hides the delete button and closes the drawer, then opens the user-code dialog on the
     * visible panel-users screen for the stored users, starting at index 0.
     */
    private void deleteUser() {
        try {
            if (ibDeleteUser != null) {
                ibDeleteUser.setVisibility(View.GONE);
            }
            closeSettings();
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("fragmentUsersOfPanel");
            if (fragment != null && fragment.isVisible()) {
                ((FragmentUsersOfPanel) fragment).openEnterUserCodeDialog(usersToDelete, 0);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets list mode 0 and reloads the pictures only while the pictures screen is visible; the
     * title changes even when it is not.
     */
    private void loadAllPictures() {
        try {
            closeSettings();
            setMainTitle(getResources().getString(R.string.all_cameras));
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("fragmentPictures");
            if (fragment != null && fragment.isVisible()) {
                Picture.listMode = 0;
                fragmentPictures.loadPictures(false);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pictures mode is set first so the panels button acts as the camera menu. A visible pictures
     * screen is reloaded in place; otherwise a new one replaces the centre content.
     */
    @Override
    public void loadPictures() {
        stateMode = 7;
        Picture.listMode = 0;
        closeSettings();
        closeForceArmPopup();

        FragmentManager fm;
        Fragment fragment = null;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentPictures");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        if (fragment != null && fragment.isVisible()
                && fragment instanceof FragmentPictures) {
            ((FragmentPictures) fragment).loadPictures(false);
        } else {

            fragmentPictures = new FragmentPictures();
            replaceFragment(R.id.frCeneter, fragmentPictures, true,
                    "fragmentPictures");
        }

    }

    /**
     * A visible debug screen is detached before a new one replaces it, so the screen is built
     * again instead of being reused.
     */
    @Override
    public void loadDebug() {
        stateMode = 14;
        closeSettings();
        closeForceArmPopup();

        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentDebug");
            if (fragment != null && fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(fragment);
                ft.commit();

            }
            FragmentDebug fragmentDebug = new FragmentDebug();
            replaceFragment(R.id.frCeneter, fragmentDebug, true, "fragmentDebug");

        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * For each camera zone whose id matches, the visible pictures screen switches to that camera
     * at its list position and the settings drawer rebuilds its camera menu.
     */
    @Override
    public void setPictures(int currCameraId) {

        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentPictures");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        if (fragment != null && fragment.isVisible()
                && UserSession.getInstance().getCurrentPanel() != null) {
            PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
            for (int i = 0; i < myPanel.getMyCameraZones().size(); i++) {
                if (myPanel.getMyCameraZones().get(i).getId() == currCameraId) {
                    fragmentPictures.setCamera(
                            myPanel.getMyCameraZones().get(i),
                            i);
                    fragmentSettings.loadCamerasMenu(myPanel);
                }

            }
        }
    }

    @Override
    public void takePicture(int currCameraId) {
    }

    /**
     * When the areas fragment exists it is handed to the login thread as well; otherwise the
     * shorter constructor is used.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void startLogin(FragmentActivity myActivity, String userAccount,
                           String passAccount, boolean isTmpUser,
                           FragmentSettings myFragmentSettings) {

        StartLoginGetPanelsThread loginGetPanels;
        if (fragmentMain != null)
            loginGetPanels = new StartLoginGetPanelsThread(this,
                    userAccount, passAccount, myFragmentSettings,
                    fragmentMain);
        else
            loginGetPanels = new StartLoginGetPanelsThread(this,
                    userAccount, passAccount, myFragmentSettings);
        loginGetPanels.executeOnThreadPool();

    }

    /**
     * List mode 1 selects single-camera pictures; the camera is set only when the pictures screen
     * is visible, after the drawer is told to close.
     */
    @Override
    public void loadCamera(ZoneModel zone, int position) {
        FragmentManager fm;
        Fragment fragment;
        try {
            closeSettings();
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentPictures");
            if (fragment != null && fragment.isVisible()) {
                Picture.listMode = 1;
                fragmentPictures.setCamera(zone, position);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void takePicFailed(final String message) {
        GlobalMethods.showShortTost(this, message);
    }

    /**
     * A new diagnostic screen is built on each call; setDiagnosticValues later fills it only while
     * it is visible.
     */
    @Override
    public void loadDiagnostic() {
        stateMode = 11;
        setToolbar();
        fragmentDiagnostic = new FragmentDiagnostic();
        replaceFragment(R.id.frCeneter, fragmentDiagnostic, true,
                "fragmentDiagnostic");

    }

    @Override
    public void setDiagnosticValues(PanelModel myPanel) {
        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentDiagnostic");
            if (fragment != null && fragment.isVisible()) {
                fragmentDiagnostic.setValues(myPanel);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showInvalidUserRemote() {
        fragmentSettings.showInvalidUserRemote();
    }

    /**
     * Uses the app-name text from GlobalMethods as a format pattern with the default panel name as
     * its argument, then redraws the areas screen.
     */
    @Override
    public void resetUserSession() {
        Resources rc = this.getResources();
        tvMainTitle.setText(String.format(GlobalMethods.getAppName(this), rc
                .getString(R.string.panel_name_default)));
        fragmentMain.refreshAreasUI();
    }

    @Override
    public void loadEventsFailed() {
        Resources rc = this.getResources();
        GlobalMethods
                .showShortTost(this, rc.getString(R.string.get_events_failed));

    }

    /**
     * A visible events screen is detached first, so a new one always replaces the centre content.
     */
    @Override
    public void loadEvents() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("fragmentEvents");
            if (fragment != null && fragment.isVisible()) {
                FragmentTransaction ft = fm.beginTransaction();
                ft.detach(fragment);
                ft.commit();
            }
            fragmentEvents = new FragmentEvents();
            replaceFragment(R.id.frCeneter, fragmentEvents, true, "fragmentEvents");
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * FragmentTransaction.commit runs later, not at once; after the activity's state is saved it
     * throws IllegalStateException, which is printed here, so the new screen then does not appear.
     */
    public void replaceFragment(int id, Fragment newFragment, boolean addToStack, String tag) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(id, newFragment, tag);
            if (addToStack) {
                transaction.addToBackStack(newFragment.getTag());
            }

            transaction.show(newFragment);
            transaction.commit();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posting to the centre frame's queue lets the drawer close after work already queued on the
     * UI thread, such as a pending fragment change.
     */
    @Override
    public void closeSettings() {
        frCenter.post(() -> mDrawerLayout.closeDrawer(Gravity.END));
    }

    /**
     * Opens the right drawer at two thirds of screen width with the settings fragment in camera
     * view; the open is posted after the resize so it uses the new width.
     */
    private void openCameraMenu() {
        fragmentSettings.setCameraView();

        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams((GlobalMethods.getScreenWidth(MainActivity.this) * 2) / 3,
                DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        frRight.setLayoutParams(params);
        frRight.post(() -> mDrawerLayout.openDrawer(Gravity.END));
    }

    @SuppressWarnings("deprecation")
    @Override
    public void openSettings(int width) {
        // nothing to do when the drawer is missing or already open
        if (mDrawerLayout == null || mDrawerLayout.isDrawerOpen(Gravity.END)) {
            return;
        }

        // The drawer is resized first, then the settings fragment is put back if it is missing or
        // hidden, and the open and lock are posted so they follow those changes. For a 1080-pixel
        // screen, a full-width call gives a 1080-pixel drawer.
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(width, DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        frRight.setLayoutParams(params);

        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentSettings");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        if (fragment == null || !fragment.isVisible()) {
            replaceFragment(R.id.frRight, fragmentSettings, true,
                    "fragmentSettings");
        }
        hideReconnectProgress();
        fragmentSettings.setSettingView();
        frCenter.post(() -> {
            mDrawerLayout.openDrawer(Gravity.END);
            lockOpenMenu(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.END);
        });
        // Only the panel-list state fetches the panel list when the drawer opens; login state (1)
        // opens it without a fetch.
        if (stateMode == 2)
            getListPanels();

    }

    @Override
    public boolean isOpenSettings() {
        return mDrawerLayout.isDrawerOpen(Gravity.END);
    }

    public boolean isOpenLeftMenu() {
        return mDrawerLayout.isDrawerOpen(Gravity.START);
    }

    @Override
    public void toggleProgressBar(boolean isShow) {
        fragmentMain.toggleProgressMain(isShow);
    }

    /**
     * Does the same steps as a full "fill.area.status.complete" broadcast, and does nothing when
     * no panel is selected.
     */
    public void initAreas() {
        if (UserSession.getInstance().getCurrentPanel() != null) {
            PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
            if (fragmentMain != null) {
                fragmentMain.refreshAreasUI();
            } else {
                stopProgressbar(false);
                fragmentMain = new FragmentMainAreas();
                replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");
            }
            setPanelName();
            ExitdelayTimer.getInstance(MainActivity.this, myPanel.getAreas(), 1000);
            myPanel.initPanicInfo(this);

        }
    }

    /**
     * A custom name is stored under "panelName" plus the panel's key MAC; the "-1" default means
     * none is stored, and then the panel's own name is shown.
     */
    private void setPanelName() {
        if (UserSession.getInstance().getCurrentPanel() == null
                || GlobalMethods.getStringInPreference("panelName" +
                        UserSession.getInstance().getCurrentPanel().getKeyMac(), "-1").equals("-1")) {
            tvMainTitle.setText(UserSession.getInstance()
                    .getCurrentPanel().getName());
        } else {
            tvMainTitle.setText(GlobalMethods.getStringInPreference("panelName" +
                    UserSession.getInstance().getCurrentPanel().getKeyMac(), "-1"));
        }
    }

    private MyExitDelayTimer myExitdelayTimer;

    /**
     * Shows the spinner on the arming area and closes the left drawer. A running timer is given
     * the panel's current area list; otherwise a new timer is built with a delay of 1000, and the
     * timer then counts down each area in its exit delay.
     */
    @Override
    public void startArm(AreaModel area) {
        if (UserSession.getInstance().getCurrentPanel() == null) {
            return;
        }
        Log.i("FragmentArea", "startArm startAreaProgressBar(area)");
        startAreaProgressBar(area);
        closeLeftDrawer();

        if (myExitdelayTimer != null && myExitdelayTimer.isInProcess) {
            myExitdelayTimer.setAreas(UserSession.getInstance()
                    .getCurrentPanel().getAreas());
        } else {
            myExitdelayTimer = new MyExitDelayTimer(MainActivity.this,
                    UserSession.getInstance().getCurrentPanel().getAreas(),
                    1000);
        }

    }

    @Override
    public void getAreasStatus(boolean isSeries) {
        // A series request waits three seconds before the server refresh; otherwise the refresh
        // runs at once.
        if (isSeries) {
            getAreasStateWithDelay();
        } else {
            refreshAreasFromSever();
        }
    }

    // Refreshes the areas from the server after a delay
    private void getAreasStateWithDelay() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(this::refreshAreasFromSever, 3000);
    }

    // this function is when you change the area status
    @Override
    public void getAreaStatusById(AreaModel myArea) {

        // Sends a status request for one area on the thread pool; the int overload below uses
        // GetAreasStatusThread with the session instead.
        new GetPanelAreaStatusThread(MainActivity.this, this,
                myArea.getId()).executeOnThreadPool();
    }

    // this call is when you need to sync specific area
    public void getAreaStatusById(int areaId) {
        new GetAreasStatusThread(this,
                UserSession.getInstance(), null, areaId).executeOnThreadPool();
    }

    /**
     * Acts only when the current panel reports panic: the shared flag becomes 1 and the areas are
     * reloaded.
     */
    @Override
    public void setPanicStatusUI() {
        PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
        if (myPanel.isPanic()) {
            AreaModel.setPanicAlarm(1);
            loadAreas(myPanel);
        }
    }

    @Override
    public void loadTroublesFailed() {
        Resources rc = this.getResources();
        GlobalMethods.showShortTost(this,
                rc.getString(R.string.get_trouble_failed));
    }

    /**
     * Reads the cached area statuses as a JSON array and copies the "state" of the entry whose
     * "id" matches the area; for [{"id":2,"state":"x"}] area 2 takes state "x". True means the
     * text parsed, even without a match; false means a JSONException.
     */
    @Override
    public boolean getStatusByAreaIdInServer(Context context, AreaModel myArea) {
        String cloudObject = GetAllStatusService.getInstance().getAllStatuses("areas");
        try {
            JSONArray jsonArr = new JSONArray(cloudObject);
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                if (jsonObj.has("id") && jsonObj.getInt("id") == myArea.getId()) {
                    if (jsonObj.has("state")) {
                        myArea.setState(jsonObj.getString("state"));
                    }
                }

            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void refreshTroubles() {
        // The troubles fetch is not started here: it is put into a queue that is handed to the
        // reset thread, which receives the follow-up work.
        Queue<Object> objQueue = new ArrayDeque<>();
        objQueue.add(new GetTroublesThread(this,
                UserSession.getInstance(), objQueue, true));

        new ResetTroublesThread(MainActivity.this, UserSession.getInstance(),
                objQueue).executeOnThreadPool();
    }

    @Override
    public void resetTroubles(String usercode,
                              CallToMainInterface callToMainInterface) {
        // Like refreshTroubles, but the queued troubles fetch reports to the given callback
        // instead of using the boolean flag.
        Queue<Object> objQueue = new ArrayDeque<>();
        objQueue.add(new GetTroublesThread(this,
                UserSession.getInstance(), objQueue, callToMainInterface));

        ResetTroublesThread resetTroublesThread = new ResetTroublesThread(
                this, UserSession.getInstance(), objQueue);
        resetTroublesThread.executeOnThreadPool();

    }

    @Override
    public void checkPanic(CallToMainInterface callToMainInterface) {
        new GetTroublesThread(this, UserSession.getInstance(),
                null, callToMainInterface).executeOnThreadPool();
    }

    @Override
    public void openForceArmUI(int areaId, String processType, boolean isProcOk) {
        // On success the left drawer opens at five sixths of screen width with a new force-arm
        // fragment for this area and process type, the area's bypass-check flag is cleared and the
        // area is redrawn; a missing panel or unknown area stops early.
        if (isProcOk) {
            PanelModel myPanel = UserSession.getInstance().getCurrentPanel();
            if (myPanel == null) {
                return;
            }
            MainActivity.getAllStatusCounter = 0;
            AreaModel area = myPanel.getAreaById(areaId);
            if (area == null) {
                return;
            }

            fragmentForceArm = new FragmentForceArm();
            Bundle args = new Bundle();
            args.putInt("currentAreaId", area.getId());
            args.putString("processType", processType);
            fragmentForceArm.setArguments(args);

            replaceFragment(R.id.frLeft, fragmentForceArm, true, "FragmentForceArm");
            openLeftDrawer((GlobalMethods.getScreenWidth(this) * 5) / 6);
            area.setIsCheckBypassProcess(false);
            updateAreaWithoutServer(areaId);

            // if the process is failed, try to re check some time
        } else {
            // Failures run the check again while the counter is at most 3, so counts 0 to 3 give
            // four retries; the fifth failure, with counter 4, shows the failure toast and resets
            // the counter.
            if (MainActivity.getAllStatusCounter > 3) {
                GlobalMethods.showShortTost(this, getResources().getString(R.string.forcearm_action_failed));
                MainActivity.getAllStatusCounter = 0;
            } else {
                checkBypass(areaId, processType);
                MainActivity.getAllStatusCounter++;
            }
        }
    }

    /**
     * The drawer is resized, unlocked and made visible before it opens, because closeLeftDrawer
     * leaves it locked closed.
     */
    private void openLeftDrawer(int layoutW) {
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(layoutW, DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.START;
        frLeft.setLayoutParams(params);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
        frLeft.setVisibility(View.VISIBLE);
        mDrawerLayout.openDrawer(Gravity.START);
    }

    @Override
    public void startForceArm(String processType, AreaModel currentArea) {
        new UpdateAreaStateThread(currentArea, this).executeOnThreadPool();
    }

    /**
     * The areas screen gets the area's list position; an area not in the list gives -1. Nothing
     * happens without the fragment or when the panel has no areas.
     */
    private void startAreaProgressBar(AreaModel area) {

        try {
            FragmentManager fm = getSupportFragmentManager();
            FragmentMainAreas fma = (FragmentMainAreas) fm
                    .findFragmentByTag("fragmentMain");

            if (fma != null
                    && UserSession.getInstance().getCurrentPanel() != null
                    && UserSession.getInstance().getCurrentPanel().getAreas() != null
                    && UserSession.getInstance().getCurrentPanel().getAreas().size() > 0) {
                Log.i("FragmentArea", "startArm startAreaProgressBar");
                fma.startAreaProgressBar(UserSession.getInstance()
                        .getCurrentPanel().getAreas()
                        .indexOf(area));
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void closeForceArmPopup() {
        closeLeftDrawer();
    }

    /**
     * Locks the drawer closed after closing it, so it cannot be swiped open; openLeftDrawer
     * unlocks it again.
     */
    @Override
    public void closeLeftDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }

    @Override
    public void setQRScannerMode() {
        stateMode = 23;
    }

    @Override
    public void setUsersPanelMode() {
        tvMainTitle.setText(getResources().getString(R.string.panel_users));
        setToolbar();
    }

    @Override
    public void setReportChannelsMode() {
        tvMainTitle.setText(getResources().getString(R.string.phones));
        stateMode = 29;
        setToolbar();
    }

    @Override
    public void setEmergencyPhonesMode() {
        tvMainTitle.setText(getResources().getString(R.string.emergency_phones));
        stateMode = 30;
        setToolbar();
    }

    @Override
    public void openPanelsList() {
        // Panel-list state makes openSettings fetch the panel list while it opens the drawer at
        // full width.
        stateMode = 2;
        openSettings(GlobalMethods.getScreenWidth(this));
    }

    @SuppressWarnings("unused")
    @Override
    public void updateZones() {

        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentMainZones");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            fragment = null;
        }
        PanelModel myPanel = UserSession.getInstance().getCurrentPanel();

        // Builds a list of 64 slots for zone ids 0 to 63, using the zone with the matching id when
        // there is one and a blank ZoneModel otherwise; this only runs while the
        // "fragmentMainZones" screen is visible.
        if (fragment != null && fragment.isVisible()) {

            ArrayList<ZoneModel> listFake = new ArrayList<>();

            for (int i = 0; i < 0x40; i++) {
                boolean ok = false;

                for (ZoneModel myZone : myPanel.getZones()) {
                    if (myZone.getId() == i) {
                        listFake.add(myZone);
                        ok = true;
                        break;
                    }
                }

                if (!ok) {
                    ZoneModel fakeZone = new ZoneModel();
                    listFake.add(fakeZone);
                }
            }

        }
    }

    @Override
    public void updateZonesFailed() {

    }

    @Override
    public void updateTroubles() {

        try {
            FragmentManager fm = getSupportFragmentManager();
            Fragment fragment = fm.findFragmentByTag("fragmentTroubles");
            if (fragment != null && fragment.isVisible()) {
                fragmentTroubles.updateTroubles();

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateOutputsFailed() {

        Resources rc = this.getResources();
        GlobalMethods.showShortTost(this,
                rc.getString(R.string.get_output_status_failed));

    }

    @Override
    public void checkBypass(AreaModel currentArea) {
        new GetZonesStatusWithActionThread(this, currentArea).executeOnThreadPool();
    }

    /**
     * The troubles thread is started first and receives a queue holding the zone-status thread for
     * this area and process type, so the zone check follows the troubles check.
     */
    public void checkBypass(int areaId, String processType) {
        Queue<Object> qqq = new ArrayDeque<>();
        GetZonesStatusWithActionThread getZones = new GetZonesStatusWithActionThread(
                MainActivity.this, UserSession.getInstance(), null,
                processType, areaId);
        qqq.add(getZones);

        GetTroublesThread getTroubles = new GetTroublesThread(MainActivity.this,
                UserSession.getInstance(), qqq, processType);
        getTroubles.executeOnThreadPool();
    }

    /**
     * Redraws the area page whenever the areas fragment exists, visible or not; trigger below also
     * requires it to be visible.
     */
    @Override
    public void onTrigger(AreaModel updateArea, int areaIdx) {
        FragmentManager fm;
        Fragment fragmentMain;
        try {
            fm = getSupportFragmentManager();
            fragmentMain = fm.findFragmentByTag("fragmentMain");
            if (fragmentMain != null) {
                ((FragmentMainAreas) fragmentMain).refreshAreaUI(updateArea, areaIdx);
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }


    }

    /**
     * Used by the exit-delay timer and updateAreaWithoutServer; a hidden areas screen is not
     * redrawn.
     */
    public void trigger(AreaModel updateArea, int areaIdx) {
        FragmentManager fm;
        Fragment fragmentMain;
        try {
            fm = getSupportFragmentManager();
            fragmentMain = fm.findFragmentByTag("fragmentMain");
            if (fragmentMain != null && fragmentMain.isVisible()) {
                FragmentMainAreas mainAreas = (FragmentMainAreas) getSupportFragmentManager()
                        .findFragmentByTag("fragmentMain");
                if (mainAreas != null) {
                    mainAreas.refreshAreaUI(updateArea, areaIdx);
                }

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    // we do only the passing on data (no calculation) here
    @Override
    public void getAllEvents(int currentTotal, boolean isMoreData) {
        new GetAllEventsThread(this, UserSession.getInstance(), null,
                currentTotal, isMoreData).executeOnThreadPool();
    }

    /**
     * A visible events screen receives the new events; otherwise a new events screen is opened
     * with "isEventsAdded" set from isMoreData.
     */
    @Override
    public void updateEvents(ArrayList<Event> events, boolean isMoreData) {
        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentEvents");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        if (fragment != null && fragment.isVisible()) {
            fragmentEvents.refreshEvents(events, isMoreData);
        } else {
            fragmentEvents = new FragmentEvents();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isEventsAdded", isMoreData);
            fragmentEvents.setArguments(bundle);
            replaceFragment(R.id.frCeneter, fragmentEvents, true, "fragmentEvents");
        }
    }

    /**
     * Asks the settings fragment to fetch panels whenever one is registered under its tag, even
     * when the drawer is closed.
     */
    @Override
    public void getListPanels() {

        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentSettings");
            if (fragment != null)
                fragmentSettings.getPanelsList();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshAreasStates() {
        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentSettings");
            if (fragment != null)
                fragmentSettings.refreshAreaStatus();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * The passed list is not read; the settings fragment rebuilds its panel list from its own
     * data, and only while it is visible.
     */
    @Override
    public void populatePanels(ArrayList<PanelModel> arrPanelsMain) {
        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentSettings");
            if (fragment != null && fragment.isVisible()) {
                fragmentSettings.populateUIPanels();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadAreas(PanelModel myPanel) {
        if (myPanel == null) {
            return;
        }

        // The add-panel check must be read before setAreasMode overwrites stateMode with 3;
        // otherwise the new areas screen would never learn it came from adding a panel.
        boolean isFromAddPanel = getStateMode() == 15;
        setAreasMode();

        UserSession.getInstance().setCurrentPanel(myPanel);

        stopProgressbar(false);

        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentMain");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        PanelModel currPanel = UserSession.getInstance().getCurrentPanel();
        // A visible areas screen, and any other visible FragmentParent, refreshes in place;
        // otherwise a new areas fragment is built with one page per area and the add-panel flag.
        if (fragment != null && fragment.isVisible()) {
            checkExistAndUpdateFragment();

        } else {

            Bundle mbundle = new Bundle();
            mbundle.putInt("numPages", currPanel.getAreas().size());
            mbundle.putBoolean("isAddPanelProcess", isFromAddPanel);
            fragmentMain = new FragmentMainAreas();
            fragmentMain.setArguments(mbundle);
            replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");
        }

    }

    /**
     * Every visible fragment that extends FragmentParent, in any frame, is asked to refresh its
     * current screen.
     */
    public void checkExistAndUpdateFragment() {
        FragmentManager fm = null;
        List<Fragment> fragments = null;
        try {
            fm = getSupportFragmentManager();
            fragments = fm.getFragments();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    if (fragment.isVisible() && fragment instanceof FragmentParent) {
                        (((FragmentParent) fragment)).refreshCurrentScreen();
                    }
                }
            }
        }
    }

    /**
     * A visible areas screen is detached and a new one with one page per area replaces it, so the
     * pages are rebuilt for the given panel.
     */
    @Override
    public void updateAreaStatus(PanelModel myPanel) {

        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentMain");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }

        if (fragment != null && fragment.isVisible()) {
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.detach(fragment);
            transaction.commit();
        }

        Bundle mbundle = new Bundle();
        mbundle.putInt("numPages", myPanel.getAreas().size());
        fragmentMain = new FragmentMainAreas();
        fragmentMain.setArguments(mbundle);
        replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");

    }

    @Override
    public boolean isPanic() {
        return UserSession.getInstance().getCurrentPanel() != null
                && UserSession.getInstance().getCurrentPanel().isPanic();
    }

    /**
     * Redraws all areas through the field, without checking whether that fragment is attached.
     */
    @Override
    public void onTrigger() {
        fragmentMain.refreshAreasUI();
    }

    /**
     * Both methods send the same single-area status request; the exit-delay timer calls timeout
     * when an area's countdown ends.
     */
    @Override
    public void onTimeout(AreaModel area) {
        new GetAreasStatusThread(this, UserSession.getInstance(),
                null, area.getId()).executeOnThreadPool();
    }

    public void timeout(AreaModel area) {
        new GetAreasStatusThread(this, UserSession.getInstance(),
                null, area.getId()).executeOnThreadPool();
    }

    /**
     * The settings session is cleared only if that fragment exists; then the areas are cleared,
     * login state is set and the right drawer opens at full width without a panel fetch.
     */
    @Override
    public void onSignOutComplete() {

        if (isFragmentExist("fragmentSettings"))
            fragmentSettings.clearSession();
        signOut();
        stateMode = 1;
        openSettings(GlobalMethods.getScreenWidth(this));

    }

    @Override
    public void restartRouter() {
        showAlertDialog();
    }

    private void showAlertDialog() {
        RestartRouterDialog.newInstance(this, R.string.restart_router_question)
                .show(getSupportFragmentManager(), "fragment_alert");
    }

    /**
     * Without a current panel the id stays 0 and no request is sent; otherwise the restart call's
     * result shows a success or failure toast.
     */
    @Override
    public void doPositiveClick() {
        int panelId = 0;
        if (UserSession.getInstance().getCurrentPanel() != null) {
            panelId = UserSession.getInstance().getCurrentPanel().getId();
        }

        if(panelId != 0){
            NetworkManager.promise(NetworkManager.get().getPanelsApi().restartRouter(panelId))
                    .done(resBody -> {
                        GlobalMethods.showShortTost(this, R.string.success);
                        Log.i("Restart router", resBody.toString());
                    })
                    .fail(getFail -> GlobalMethods.showShortTost(this, getResources().getString(R.string.restart_router_failed)));

        }

    }

    @Override
    public void doNegativeClick() {
        Log.i("FragmentAlertDialog", "Negative click!");
    }

    /**
     * The map opens only after the permission flow reaches continueAfterLocationConfirm, which
     * checks this flag.
     */
    @Override
    public void loadMap() {
        isTryToLoadMap = true;
        requestSystemLocationPermission();
    }

    public void openMap() {
        // An empty name and zero position with the last flag false give a general map;
        // showGpsTrackerOnMap passes a tracker's name and position with the flag true.
        mapFragment = new FragmentMap("", 0, 0, false);
        replaceFragment(R.id.frCeneter, mapFragment, true, "fragmentMap");
    }

    @Override
    public void loadPanelUsers() {
        FragmentPanelUsers fragmentPanelUsers = new FragmentPanelUsers();
        replaceFragment(R.id.frCeneter, fragmentPanelUsers, true, "fragmentPanelUsers");
    }

    @Override
    public void loadReportChannels() {
        FragmentReportChannels fragmentReportChannels = new FragmentReportChannels();
        replaceFragment(R.id.frCeneter, fragmentReportChannels, true, "fragmentReportChannels");
    }

    @Override
    public void loadEmergencyPhones() {
        FragmentEmergencyPhones fragmentEmergencyPhones = new FragmentEmergencyPhones();
        replaceFragment(R.id.frCeneter, fragmentEmergencyPhones, true, "fragmentEmergencyPhones");
    }

    @Override
    public void loadGpsTrackers() {
        stateMode = 31;
        FragmentGpsTrackers fragmentGpsTrackers = new FragmentGpsTrackers();
        replaceFragment(R.id.frCeneter, fragmentGpsTrackers, true, "fragmentGpsTrackers");
    }

    @Override
    public void showGpsTrackerOnMap(String name, double lat, double lng) {
        mapFragment = new FragmentMap(name, lat, lng, true);
        replaceFragment(R.id.frCeneter, mapFragment, true, "fragmentMap");
    }

    @Override
    public void loadChangePasswordScreen() {
        replaceFragment(R.id.frCeneter, ChangePasswordFragment.newInstance(), true, "fragmentChangePassword");
    }

    @Override
    public void onSignOutFailed() {
        fragmentSettings.SignOutFailed();
    }

    /**
     * The field is replaced on every call, but the screen opens only for a zone id other than -1,
     * with the zone, params type and interface text as arguments.
     */
    @Override
    public void openMeasureInfo(int zoneID, String interfaceModuleStr, int paramsType) {
        fragmentMeasurementGraph = new FragmentMeasurementGraph();
        if (zoneID != -1) {
            Bundle args = new Bundle();
            args.putInt("zoneId", zoneID);
            args.putInt("paramsType", paramsType);
            args.putString("interfaceNum", interfaceModuleStr);
            fragmentMeasurementGraph.setArguments(args);
            replaceFragment(R.id.frCeneter, fragmentMeasurementGraph, true, "fragmentMeasurementGraph");
        }
    }

    @Override
    public void setMainTitle(String title) {
        tvMainTitle.setText(title);
    }

    @Override
    public void loadAreaScreen() {
        replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");
    }

    /**
     * Unlike loadCurrentAreas this checks isAdded, not isVisible, so a hidden but attached areas
     * screen is still refreshed from the server; the refresh goes through the fragmentMain field.
     */
    @Override
    public void refreshAreasFromSever() {
        FragmentManager fm;
        Fragment fragment;
        PanelModel cp;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentMain");
            cp = UserSession.getInstance().getCurrentPanel();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // user maybe disconnect from panel - "data drift"
        if (cp == null) {
            return;
        }

        if (fragment != null && fragment.isAdded()) {
            fragmentMain.refreshAreasStatesFromServer();

        } else {
            fragmentMain = new FragmentMainAreas();
            replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");
        }
    }

    @Override
    public void loadMainMenuScreen() {
        stateMode = 5;
        FragmentMainMenu fragmentMainMenu = new FragmentMainMenu();
        replaceFragment(R.id.frCeneter, fragmentMainMenu, true, "fragmentMainMenu");

    }

    @Override
    public void loadSysSettings() {
        fragmentSysSettings = new FragmentSysSettings();
        replaceFragment(R.id.frCeneter, fragmentSysSettings, true, "fragmentSysSettings");
    }

    @Override
    public void loadSchedules() {
        FragmentSchedules fragmentSchedules = new FragmentSchedules();
        replaceFragment(R.id.frCeneter, fragmentSchedules, true, "fragmentSchedules");

    }

    /**
     * Redraws a visible areas screen or opens a new one; the passed panel is not read, as the
     * session's current panel is used.
     */
    @Override
    public void loadCurrentAreas(PanelModel cp) {
        FragmentManager fm;
        Fragment fragment;
        try {
            fm = getSupportFragmentManager();
            fragment = fm.findFragmentByTag("fragmentMain");
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return;
        }
        if (UserSession.getInstance().getCurrentPanel() == null)
            return;
        if (fragment != null && fragment.isVisible()) {
            fragmentMain.refreshAreasUI();
        } else {

            fragmentMain = new FragmentMainAreas();
            replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");
        }
    }

    @Override
    public int getStateMode() {
        return stateMode;
    }

    @Override
    public void resetPanel() {
        new ResetPanelThread(this, this).executeOnThreadPool();
    }

    /**
     * Sets the drawer lock for one side; callers use LOCKED_OPEN on the right drawer to keep the
     * panel list on screen.
     */
    @Override
    public void lockOpenMenu(int lockMode, int direct) {

        mDrawerLayout.setDrawerLockMode(lockMode, direct);
    }

    @Override
    public void loadTroubles() {
        stateMode = 9;
        fragmentTroubles = new FragmentTroubles();
        replaceFragment(R.id.frCeneter, fragmentTroubles, true, "fragmentTroubles");
    }

    @Override
    public void setTroubleMode() {
        // rc is set in initialize, so the title changes only after the views are wired; the
        // toolbar is switched in either case.
        if (rc != null) {
            tvMainTitle.setText(getResources().getString(R.string.troubles));
        }
        setToolbar();
    }

    @Override
    public void loadDevicesScreen() {
        closeSettings();
        closeForceArmPopup();
        setToolbar();

        // pass to activity
        Intent intent = new Intent(MainActivity.this, DevicesMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void loadZonesScreen() {
        stateMode = 4;
        closeSettings();
        closeForceArmPopup();
        FragmentZone fragmentZone = new FragmentZone();
        replaceFragment(R.id.frCeneter, fragmentZone, true, "fragmentZone");
    }


    @Override
    public void setDevicesMode() {
        tvMainTitle.setText(getResources().getString(R.string.devices_title));
        setToolbar();
    }

    @Override
    public void setZoneMode() {
        tvMainTitle.setText(getResources().getString(R.string.zones_title));
        setToolbar();
    }

    @Override
    public void setAddDeviceMode() {
        tvMainTitle.setText(getResources().getString(R.string.add_device_title));
        stateMode = 12;
        setToolbar();

    }

    @Override
    public void setAddPanelMode() {
        tvMainTitle.setText(getResources().getString(R.string.add_panel));
        stateMode = 15;
        setToolbar();
    }

    @Override
    public void connectPanelWithoutLoadAreas(PanelModel panel) {
        if (fragmentSettings != null) {
            fragmentSettings.connectToPanelWithoutLoadAreas(panel);
        }

        if (fragmentAddDevice != null && panel.isOnlineMode()) {
            fragmentAddDevice.initWizard();
        }

    }

    @Override
    public void connectPanel(PanelModel panel) {
        if (fragmentSettings != null) {
            fragmentSettings.connectToPanel(panel);
        }
    }

    /**
     * The drawer closes and wifi is switched on before stateMode 16 is set, which disables the
     * menu buttons while the configuration screen is open.
     */
    @Override
    public void openWifiConfigPanel() {
        closeSettings();
        openWifi();
        setConfigWifiPanelMode();
        fragmentWifiConfigPanel = new FragmentWifiConfigPanel();
        replaceFragment(R.id.frCeneter, fragmentWifiConfigPanel, true, "fragmentWifiConfigPanel");
    }

    // turn on wifi
    private void openWifi() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            wifiManager.setWifiEnabled(true);
        }
    }

    @Override
    public void setConfigWifiPanelMode() {
        stateMode = 16;
        tvMainTitle.setText(getResources().getString(R.string.connect_wifi_panel_title));
        setToolbar();
        setUIConfigWifiPanelMode(true);
    }

    /**
     * While configuring, both header menu buttons are disabled so the user cannot leave through
     * the drawers; back still works through state 16.
     */
    @Override
    public void setUIConfigWifiPanelMode(final boolean isConfigMode) {
        if (isConfigMode) {
            ibRightMenu.setEnabled(false);
            btnPanelsMenu.setEnabled(false);
        } else {
            ibRightMenu.setEnabled(true);
            btnPanelsMenu.setEnabled(true);
        }
    }

    @Override
    public void closeWifiConfig() {
        popBackStack();
    }

    /**
     * After the configuration screen is popped, an open add-device wizard receives the panel MAC.
     */
    @Override
    public void closeWifiConfig(String myPanelMac) {
        popBackStack();
        if (fragmentAddDevice != null)
            fragmentAddDevice.setPanelMac(myPanelMac);
    }

    @Override
    public void setMeasurementGraphMode() {
        stateMode = 13;
        setToolbar();
    }

    // On Back pressed
    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void setDiagnosticMode() {
        tvMainTitle.setText(getResources().getString(
                R.string.diagnostic_title2));
        stateMode = 11;
        setToolbar();
    }

    /**
     * The scanner screen is popped first, so the camera permission result opens a fresh scanner
     * instead of a second one on top.
     */
    @Override
    public void reopenQRScanner() {
        popBackStack();
        requestCameraPermission();
    }

    @Override
    public void openQRScanner() {
        requestCameraPermission();
    }

    private void startQRScanner() {
        FragmentScanner fragmentScanner = new FragmentScanner();
        replaceFragment(R.id.frCeneter, fragmentScanner, true, "fragmentScanner");
    }

    /**
     * Request code 1 is answered in onRequestPermissionsResult, which opens the scanner only if
     * the camera permission is granted; below M it opens at once.
     */
    public void requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            startQRScanner();
        }
    }

    /**
     * Code 1 needs the first result granted to open the scanner. Code 4 needs at least two results
     * with both granted before the wifi scan confirmation is broadcast; anything else shows the
     * denied toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startQRScanner();
                } else {
                    GlobalMethods.showShortTost(this, R.string.permission_denied);
                }
                break;
            }

            case 4: {
                if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    sendBroadcast(new Intent(GatewayMobile.currentPackage + ".request.permission.scan.wifi.confirmed"));
                } else {
                    GlobalMethods.showShortTost(this, R.string.permission_denied);
                }
                break;
            }
        }
    }

    @Override
    public void openAddDeviceWizard() {
        fragmentAddDevice = new FragmentAddDevice();
        replaceFragment(R.id.frCeneter, fragmentAddDevice, true, "fragmentAddDevice");
    }

    /**
     * The current screen is popped first, then the wizard opens with the device code in its
     * arguments.
     */
    @Override
    public void openAddDeviceWizard(String myDeviceCode) {
        popBackStack();
        fragmentAddDevice = new FragmentAddDevice();
        Bundle args = new Bundle();
        args.putString("deviceCode", myDeviceCode);
        fragmentAddDevice.setArguments(args);
        replaceFragment(R.id.frCeneter, fragmentAddDevice, true, "fragmentAddDevice");
    }

    /**
     * The wizard fragment reads its "state" argument: "newDevices" here and "addPanel" in
     * openAddPanelWizard; without it the wizard starts in its plain add-device flow.
     */
    @Override
    public void openNewDevicesWizard() {
        fragmentAddDevice = new FragmentAddDevice();
        Bundle args = new Bundle();
        args.putString("state", "newDevices");
        fragmentAddDevice.setArguments(args);

        replaceFragment(R.id.frCeneter, fragmentAddDevice, true, "fragmentAddDevice");
    }

    @Override
    public void openAddPanelWizard() {
        fragmentAddDevice = new FragmentAddDevice();
        Bundle args = new Bundle();
        args.putString("state", "addPanel");
        fragmentAddDevice.setArguments(args);
        replaceFragment(R.id.frCeneter, fragmentAddDevice, true, "fragmentAddDevice");
        closeSettings();
    }

    @Override
    public void loadKeypadsScreen() {
        stateMode = 25;
        closeSettings();
        closeForceArmPopup();
        setToolbar();
        FragmentKeypads fragmentKeypads = new FragmentKeypads();
        replaceFragment(R.id.frCeneter, fragmentKeypads, true, "fragmentKeypads");
    }

    @Override
    public void loadUsersOfPanelScreen() {
        stateMode = 26;
        closeSettings();
        closeForceArmPopup();
        setToolbar();

        // pass to activity
        Intent intent = new Intent(MainActivity.this, UsersMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void loadIpCamerasScreen() {
        closeSettings();
        closeForceArmPopup();
        setToolbar();

        Intent intent = new Intent(MainActivity.this, IpCameraMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void loadAccessRequestsScreen() {
        closeSettings();
        closeForceArmPopup();
        setToolbar();

        Intent intent = new Intent(MainActivity.this, AccessRequestsMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void loadOutputsScreen() {
        stateMode = 6;
        closeSettings();
        closeForceArmPopup();
        setToolbar();
        FragmentOutput fragmentOutput = new FragmentOutput();
        replaceFragment(R.id.frCeneter, fragmentOutput, true, "fragmentOutput");
    }

    @Override
    public void setKeypadMode() {
        stateMode = 25;
        tvMainTitle.setText(getResources().getString(R.string.keypads_title));
        setToolbar();
    }

    @Override
    public void setUsersMode() {
        stateMode = 26;
        tvMainTitle.setText(getResources().getString(R.string.users_title));
        setToolbar();
    }

    @Override
    public void setSchedulesMode() {
        stateMode = 28;
        tvMainTitle.setText(getResources().getString(R.string.schedules_title));
        setToolbar();
    }

    @Override
    public void setOutputMode() {
        stateMode = 6;
        tvMainTitle.setText(getResources().getString(R.string.outputs));
        setToolbar();
    }

    @Override
    public void setGpsTrackersMode() {
        stateMode = 31;
        tvMainTitle.setText(getResources().getString(R.string.gps_trackers));
        setToolbar();
    }

    @Override
    public void setNotificationMode() {
        stateMode = 10;
        tvMainTitle.setText(getResources().getString(R.string.notifications));
        setToolbar();
    }

    @Override
    public void setEmailsNotificationMode() {
        stateMode = 21;
        tvMainTitle.setText(getResources().getString(R.string.emails_notification));
        setToolbar();
    }

    @Override
    public void loadNotifications() {
        stateMode = 10;
        setToolbar();

        FragmentNotifications fragmentNotifications = new FragmentNotifications();
        replaceFragment(R.id.frCeneter, fragmentNotifications, true, "fragmentNotifications");
    }

    @Override
    public void loadMyProfile() {
        stateMode = 27;
        tvMainTitle.setText(getResources().getString(R.string.my_profile_main_menu_title));
        setToolbar();

        FragmentMyProfile fragmentMyProfile = new FragmentMyProfile();
        replaceFragment(R.id.frCeneter,  fragmentMyProfile, true, "fragmentMyProfile");
    }

    @Override
    public void loadEmailsNotifications() {
        stateMode = 21;
        setToolbar();
        FragmentEmailsNotification fragmentEmailsNotification = new FragmentEmailsNotification();
        replaceFragment(R.id.frCeneter, fragmentEmailsNotification, true, "fragmentEmailsNotification");
    }

    @Override
    public void setEventsMode() {
        stateMode = 8;
        tvMainTitle.setText(getResources().getString(R.string.events_title));
        setToolbar();
    }

    /**
     * Pictures header: the camera and back buttons show, and the menu buttons stay in place but
     * hidden; state 7 makes the panels button open the camera menu.
     */
    @Override
    public void setPicturesMode() {
        ibCameras.setVisibility(View.VISIBLE);
        ibBack.setVisibility(View.VISIBLE);

        ibRightMenu.setVisibility(View.INVISIBLE);

        btnPanelsMenu.setVisibility(View.INVISIBLE);
        stateMode = 7;

    }

    @Override
    public void setDebugMode() {
        stateMode = 14;
        tvMainTitle
                .setText(getResources().getString(R.string.debug_title));
        setToolbar();
    }

    @Override
    public void setPanelLocationMode() {
        stateMode = 24;
        if (getResources() != null)
            setMainTitle(getResources().getString(R.string.update_panel_location));
    }

    @Override
    public void setGpsTrackerLocationMode(String trackerName) {
        stateMode = 32;
        setMainTitle(trackerName);
    }

    @Override
    public void showDeleteUser(List<UserModel> usersList) {
        usersToDelete = usersList;
        if (ibDeleteUser != null) {
            ibDeleteUser.setVisibility((usersList != null && !usersList.isEmpty()) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setMainMenuMode() {
        stateMode = 5;
        setMainTitle(rc.getString(R.string.main_menu_title));
        setToolbar();
    }

    @Override
    public void setSysSettings() {
        stateMode = 20;
        setMainTitle(rc.getString(R.string.sys_settings_item));
        setToolbar();
    }

    /**
     * Areas header: the panel and side-menu buttons show, back and cameras are removed, and the
     * title fades in with the current panel name when one is selected.
     */
    @Override
    public void setAreasMode() {
        stateMode = 3;
        btnPanelsMenu.setVisibility(View.VISIBLE);
        ibRightMenu.setVisibility(View.VISIBLE);
        ibBack.setVisibility(View.GONE);
        ibCameras.setVisibility(View.GONE);

        tvMainTitle.setVisibility(View.VISIBLE);
        tvMainTitle.setAnimation(fadeIn);

        if (UserSession.getInstance().getCurrentPanel() != null) {
            tvMainTitle.setText(UserSession.getInstance().getCurrentPanel().getName());
        }
    }

    @Override
    public void toggleShowProgressSubTitle(int status) {
        if (fragmentMain != null)
            fragmentMain.toggleShowProgressSubTitle(status);
    }

    /**
     * Only the mode and the right drawer lock change here; opening the drawer is left to the
     * caller.
     */
    @Override
    public void setPanelsMode() {

        stateMode = 2;
        lockOpenMenu(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.END);
    }

    /**
     * A new force-arm fragment in "leftMenuProcess" mode always replaces the left frame, then the
     * drawer toggles, opening at two thirds of screen width when closed.
     */
    private void setMenuRightMode() {
        fragmentForceArm = new FragmentForceArm();
        Bundle args = new Bundle();
        args.putString("processType", "leftMenuProcess");
        fragmentForceArm.setArguments(args);
        replaceFragment(R.id.frLeft, fragmentForceArm, true, "FragmentForceArm");


        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            closeLeftDrawer();
        } else {
            openLeftDrawer((GlobalMethods.getScreenWidth(this) * 2) / 3);
        }
    }

    /**
     * The current panel is cleared and the right drawer locked open, so the login form stays on
     * screen until a panel is chosen.
     */
    @Override
    public void setLoginMode() {
        stateMode = 1;
        UserSession.getInstance().setCurrentPanel(null);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN, Gravity.END);
    }

    @Override
    @SuppressWarnings({"deprecation"})
    public void onBackPressed() {
        // The spinner is stopped before any check, so even an ignored press clears it; between
        // onStop and onStart nothing else happens.
        toggleAvlPbState(false);

        if (isRiskBeDestroy) {
            return;
        }

        // An open left drawer takes the press and is only closed; the listener and the state
        // switch do not run.
        if (isOpenLeftMenu()) {
            closeLeftDrawer();
            return;
        }

        if (onBackPressedListener != null) {
            onBackPressedListener.doBack();
        }

        // The state switch decides what back does; a state with no case, such as 0, does nothing
        // after the listener.
        PanelModel currPanel = UserSession.getInstance().getCurrentPanel();

        switch (stateMode) {
            // stop the app
            case 1:
                finish();
                break;
            // go to login
            case 2:
                // In the panel list, back switches the drawer to the login form instead of closing
                // it.
                goToLogin();

                break;
            // From the areas screen, back reopens the panel list at full width and fetches the
            // panels.
            case 3:
                stateMode = 2;
                openSettings(GlobalMethods.getScreenWidth(MainActivity.this));
                break;
            // All these sub-screens just return to the previous back-stack entry.
            case 4:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
                popBackStack();
                break;
            // From the main menu, back pops the screen and reopens the left side menu.
            case 5:
                popBackStack();
                setMenuRightMode();
                break;

            // Online panels pop back; otherwise the areas screen is detached and rebuilt, and the
            // state returns to 3.
            case 8:
                if (currPanel.isOnlineMode()) {
                    popBackStack();
                    return;
                }
                stateMode = 3;
                FragmentManager fm;
                Fragment fragment;
                try {
                    fm = getSupportFragmentManager();
                    fragment = fm.findFragmentByTag("fragmentMain");
                    if (fragment != null && fragment.isVisible()) {
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.detach(fragment);
                        transaction.commit();

                    }
                    fragmentMain = new FragmentMainAreas();
                    replaceFragment(R.id.frCeneter, fragmentMain, true, "fragmentMain");
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }

                break;
            // Leaving the add-panel flow opens the panel list before popping the wizard off the
            // stack.
            case 15:
                stateMode = 2;
                openSettings(GlobalMethods.getScreenWidth(MainActivity.this));
                popBackStack();
                break;
            // Below stage 5 the close broadcast is sent, which shows the reconnect dialog; the
            // network socket service is stopped in every case, then the panel list reopens.
            case 16:
                int stageID = GlobalMethods.getIntInPreference("apWifiStage", -1);
                if (stageID != 5) {
                    sendBroadcast(new Intent(GatewayMobile.currentPackage + ".panel.ap.wifi.config.close"));
                }
                sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.networksocketsevice"));
                stateMode = 2;
                popBackStack();
                openSettings(GlobalMethods.getScreenWidth(MainActivity.this));
                break;
        }
    }

    /**
     * The drawer is reset to full width first; the settings fragment switches to the login form 50
     * ms later, after the resize.
     */
    @Override
    public void goToLogin() {
        DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(GlobalMethods
                .getScreenWidth(MainActivity.this), DrawerLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        frRight.setLayoutParams(params);
        frRight.postDelayed(() -> {
            if (fragmentSettings != null) {
                fragmentSettings.setLoginMode();
            }
        }, 50);
    }

    @Override
    public void onUpdateFilterNotificationComplete() {
        toggleAvlPbState(false);
        GlobalMethods.showLongTost(this, R.string.updateFilterNotifSuccess);

    }

    @Override
    public void OnUpdateFilterNotificationFailed() {
        toggleAvlPbState(false);
        GlobalMethods.showShortTost(this,
                R.string.updateFilterNotifFailed);

    }

    /**
     * Opens the graph screen with no arguments; the zone passed in is not read.
     */
    @Override
    public void openMeasureInfo(ZoneModel currentZone) {


        fragmentMeasurementGraph = new FragmentMeasurementGraph();
        replaceFragment(R.id.frCeneter, fragmentMeasurementGraph, true, "fragmentMeasurementGraph");

    }

    @Override
    public void OnGetConfigComplete(String runSuccessMessage) {

    }

    @Override
    public void changeWifiManageStage(String autoClosePass) {

    }

    /**
     * Both reconnect-progress hooks are called by openSettings and refreshSession but do nothing
     * in this class.
     */
    @Override
    public void hideReconnectProgress() {

    }

    @Override
    public void showReconnectProgress() {

    }

    @Override
    public void startPanic(CallToMainInterface callToMainInterface) {

    }

    @Override
    public void updateArea() {

    }

    /**
     * Runs each tick over the panel's areas: each area in its exit delay is counted down, redrawn
     * while still running, or sent a status request once its countdown ends. When no area is left
     * counting, the shared timer flag is cleared and the timer stops.
     */
    public class MyExitDelayTimer extends GeneralTimer {
        private MainActivity mainActivity;
        private ArrayList<AreaModel> areasInProcess;

        public MyExitDelayTimer(MainActivity mainActivity,
                                ArrayList<AreaModel> areasInProcess, int delay) {
            super(mainActivity, delay);
            this.areasInProcess = areasInProcess;

        }

        /**
         * The area id is not read: every area in its exit delay is forced to time out.
         */
        public void forceTimeout(int areaId) {

            for (AreaModel currArea : areasInProcess) {
                if (currArea.getIsTimerInProcess()) {

                    currArea.forceTimeOut();
                }
            }
        }

        /**
         * startArm calls this while the timer runs, so an area armed later joins the same
         * countdown instead of starting a second timer.
         */
        public void setAreas(ArrayList<AreaModel> areasInProcess) {
            this.areasInProcess = areasInProcess;
        }

        @Override
        public void run() {
            Log.d("testTimeoutArm", "MyExitDelayTimer run");
            // index follows the list position, which is also the page index the areas screen uses
            // for trigger.
            int index = 0;
            for (AreaModel area : areasInProcess) {
                if (area.getIsTimerInProcess()) {
                    area.decCurrent_exit_delay();
                    if (area.getIsTimerInProcess()) {
                        MainActivity.this.trigger(area,index);
                    } else {
                        MainActivity.this.timeout(area);
                    }
                }
                index++;
            }
            // With no area left counting, the timer stops; otherwise control passes to
            // GeneralTimer's run for the next tick.
            if (!checkIfTimerProcessIsExist()) {
                AreaModel.isTimerInProcesses = false;
                stopTimer();
            } else {
                super.run();
            }
        }

        private boolean checkIfTimerProcessIsExist() {
            for (AreaModel curr_area : areasInProcess) {
                if (curr_area.getIsTimerInProcess()) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Reads the push message from the "com.galvinix.PANEL_STATUS" extra and stores its area and
     * event code in AreaModel's static fields for the refresh callbacks. Event code "3120"
     * refreshes every area from the server; any other code refreshes only the area from the push;
     * a missing code only sets the flags.
     */
    private class PushNotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            RemoteMessage remoteMessage = intent.getParcelableExtra("com.galvinix.PANEL_STATUS");
            String keyArea = null;
            String eventCode = null;

            if (remoteMessage != null) {
                Map<String, String> map = remoteMessage.getData();
                keyArea = map.get("area");
                eventCode = map.get("event_code");
            }

            Log.d("testPush", "event_code:" + eventCode);
            AreaModel.isPushAccepted = true;
            AreaModel.eventCode = eventCode;
            // A push without an area keeps the previous saved id, which is "-1" after
            // onGetStateForPushComplete has run.
            if (keyArea != null)
                AreaModel.outsideAreaId = keyArea;

            if (eventCode != null) {
                if (eventCode.equals("3120"))
                    MainActivity.this.refreshAreasFromSever();
                else
                    MainActivity.this.refreshAreasStatesFromServerForPush();

            }
        }
    }

}
