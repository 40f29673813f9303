/*
 * Drives the account side of the app inside a settings pane: sign-in, password recovery, sign-up,
 * and after login the list of the user's panels and the choice of which one to connect to. State
 * is shared mainly through the UserSession singleton, stored preferences and the host listener
 * mListener, which owns the drawer, progress indicators and area loading. A login goes from
 * login() through startLogin() to mListener.startLogin with this fragment as callback, then
 * onLoginComplete either auto-selects the only online panel or shows the panel list. Picking a
 * panel runs the online or offline connect path and starts background threads that report back
 * through the callback overrides further down. viewState separately tracks whether the settings,
 * info or cameras pane is showing.
 */
package com.galvinix.gatewaymobile.fragments;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gateway.suricataCore.App;
import com.galvinix.gateway.suricataCore.events.EventLoadSavedPanel;
import com.galvinix.gateway.suricataCore.login.LoginManager;
import com.galvinix.gateway.suricataCore.network.model.response.MeasuresByZone;
import com.galvinix.gateway.suricataCore.network.model.response.RegisterUserInAssaResponse;
import com.galvinix.gateway.suricataCore.persistence.Prefs;
import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.CheckNetworkOnlineThread;
import com.galvinix.gatewaymobile.Thread.DeletePanelThread;
import com.galvinix.gatewaymobile.Thread.GetAreasStatusThread;
import com.galvinix.gatewaymobile.Thread.GetLatestMeasurementsThread;
import com.galvinix.gatewaymobile.Thread.GetPanelAreaStatusThread;
import com.galvinix.gatewaymobile.Thread.GetPanelsThread;
import com.galvinix.gatewaymobile.Thread.RefreshTokenThread;
import com.galvinix.gatewaymobile.Thread.UpdatePanelNameThread;
import com.galvinix.gatewaymobile.activities.WebViewActivity;
import com.galvinix.gatewaymobile.adapters.PanelsAdapter;
import com.galvinix.gatewaymobile.adapters.ZoneAdapterCameras;
import com.galvinix.gatewaymobile.classes.UserAccount;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToPanelsManageInterface;
import com.galvinix.gatewaymobile.interfaces.CallToParentInterface;
import com.galvinix.gatewaymobile.interfaces.Observer;
import com.galvinix.gatewaymobile.models.CameraZoneModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.Output;
import com.galvinix.gatewaymobile.network.model.response.TosData;
import com.galvinix.gatewaymobile.services.BackgroundLocationService;
import com.galvinix.gatewaymobile.web_services.WsUsers;
import com.dd.processbutton.iml.ActionProcessButton;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Implements three callback interfaces so that the worker threads, the web-service helper and the
 * dialogs, all of which receive `this`, can report their results through the on...Complete and
 * on...Failed overrides below.
 */
public class FragmentSettings extends FragmentParent implements Observer, CallToPanelsManageInterface, CallToParentInterface {
    /**
     * Key under which the Firebase Cloud Messaging token is cached in the "tokens" preference file
     * by updateEndpoint().
     */
    private static final String KEY_FCM_TOKEN = "FCM_TOKEN";
    private static final String TAG = "FragmentSettings";
    /**
     * Static, so one flag is shared by all instances. onCreate sets it to true and the first
     * onStart clears it, so the remembered-password auto-login runs once per creation and not on
     * every later onStop/onStart cycle.
     */
    private static boolean isFirstLoaded = true;
    /**
     * Pane selector: 1 is settings, 2 is info and 3 is cameras. It changes only through
     * setSettingView, setInfoView and setCameraView, and the isXShowed getters read it.
     */
    private int viewState = 1;
    private CheckBox cbRememberPass;
    private ListView lvPanels, lvZones;
    private EditText etUserAccount, etPasswordAccount, etMacAddress, etPNameReg, etFNameReg, etPassReg, etRetypePassReg, etUserReg;
    private TextView tvInvalidAccount, tvSignUp, tvForgotPass, tvSettingsTitle, tvSubTitle;
    private ActionProcessButton btnLogin, btnSignOut, btnSignUpSubmit, btnForgotPassSubmit;
    private ImageButton ibClosePanels;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FrameLayout flToolBar;
    private FrameLayout frPasswordContainer;
    private LinearLayout llSignIn, llSignUp, llSettings;
    private PanelModel selectedPanel;
    private PanelsAdapter panelsAdapter;
    /**
     * isCurrentView is true only between onStart and onStop and gates the invalid-account
     * broadcast. isAutomaticLogin is set when onStart logs in from a remembered password, is reset
     * in onCreateView, and is passed on to mListener.startLogin.
     */
    private boolean isCurrentView = false, isAutomaticLogin;
    private RelativeLayout rrConnectPanel, rlSubHeader;
    private ZoneAdapterCameras zonesAdapter;
    /**
     * Created once in onCreate. It is registered in each onStart and unregistered in each onStop,
     * so it only reacts while the fragment is started.
     */
    private BroadcastReceiver receiver;
    private IntentFilter filter;
    private AVLoadingIndicatorView avlPbFragmentSettings;
    private Dialog dialogNetwork;
    /**
     * Non-null while the terms-of-use dialog is up; showPrivacyPolicyDialogIfNeeded uses this to
     * avoid stacking a second one. It is cleared when the user agrees.
     */
    private Dialog tosDialog;

    public boolean isSettingShowed() {
        return viewState == 1;
    }

    public boolean isInfoShowed() {
        return viewState == 2;
    }

    public boolean isCamerasShowed() {
        return viewState == 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset here so that a newly created instance performs the one-time remembered-login in
        // onStart, even though the flag is static.
        isFirstLoaded = true;
        createReceiver();
        if (getActivity() != null) {
            com.segment.analytics.Analytics.with(getContext()).track("Login(/Forgot password/ Register/ Panel List) Fragment started");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isCurrentView = true;
        if (null != receiver && getActivity() != null) {
            // Registration is paired with the unregister in onStop. Without it, the
            // account-invalid broadcast would never reach httpRequestAccountInvalid.
            GlobalMethods.registerAppReceiver(getActivity(), receiver, filter);
        }
        // Only the first start after onCreate goes on to refill fields and possibly auto-login.
        // Later starts only re-register the receiver.
        if (!isFirstLoaded) {
            return;
        }
        isFirstLoaded = false;
        fillAccountFields();
        // The checkbox is ticked only when fillAccountFields found a saved password for the last
        // user. In that case login starts without user input, and btnLogin is passed because
        // login() casts its argument to ActionProcessButton.
        if (cbRememberPass.isChecked()) {
            isAutomaticLogin = true;
            login(btnLogin);
        }
    }

    private void fillAccountFields() {
        String userAccount = GlobalMethods.getStringInPreference("lastUser", "-1");
        if (null != userAccount && !userAccount.equals("-1")) {
            etUserAccount.setText(userAccount);
            String pass = GlobalMethods.getStringInPreference("rememberPass" + userAccount, "-1");
            if (null != pass && !pass.equals("-1")) {
                etPasswordAccount.setText(pass);
                cbRememberPass.setChecked(true);
            } else {
                etPasswordAccount.setText("");
                cbRememberPass.setChecked(false);
            }
        } else {
            etUserAccount.setText("");
            etPasswordAccount.setText("");
            cbRememberPass.setChecked(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        isCurrentView = false;
        if (null != receiver && getActivity() != null) {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // currently registered. The catch turns that into a log line instead of a crash.
            try {
                getActivity().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "error unregisterReceiver:" + e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Cleared on every view creation so that a manual login after recreation is not reported
        // as automatic.
        isAutomaticLogin = false;
        initFading();
        initFadingOut();
        // All widget fields are bound here. fillAccountFields, setLoginMode and the other mode
        // switches dereference them, so this must run before any of those.
        initialize(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != getMyActivity()) {
            // Runs before onStart. Without a remembered password the login layout is shown right
            // away; with one, the layout is left for the automatic login started in onStart to
            // drive.
            fillAccountFields();
            if (!cbRememberPass.isChecked()) {
                setLoginMode();
            }
        }
    }

    @Override
    public void refreshSession() {
        String refreshToken;
        // Prefers the refresh token of the in-memory user and falls back to the stored
        // "refreshHeader" preference. A null, "-1" or empty token starts no refresh thread.
        if (null != UserSession.getInstance().getCurrentUser() && null != UserSession.getInstance().getCurrentUser().getRefreshToken()) {
            refreshToken = UserSession.getInstance().getCurrentUser().getRefreshToken();
        } else {
            refreshToken = GlobalMethods.getStringInPreference("refreshHeader", "-1");
        }
        if (refreshToken != null && !refreshToken.equals("-1") && !refreshToken.equals("")) {
            new RefreshTokenThread(getMyActivity(), this, refreshToken).executeOnThreadPool();
        }
    }

    /**
     * Receiver that shows the invalid account state when the account info is reported invalid
     */
    private void createReceiver() {
        filter = new IntentFilter();
        // The action string is built from the app package and must match the comparison in
        // onReceive exactly, or the broadcast is ignored.
        filter.addAction(GatewayMobile.currentPackage + ".account.invalid.info");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive
                    (Context
                             arg0, Intent intent) {
                String action = intent.getAction();

                if ((GatewayMobile.currentPackage + ".account.invalid.info").equals(action)) {
                    httpRequestAccountInvalid();
                }
            }
        };

    }

    @Override
    protected void httpRequestAccountInvalid() {
        // Acts only while the fragment is started and has a host. It opens the settings drawer at
        // full screen width and shows the invalid user/password message.
        if (isCurrentView) {
            if (null != mListener) {
                mListener.openSettings(GlobalMethods.getScreenWidth(getActivity()));
                showInvalidAccount();
            }
        }
    }

    /**
     * Switches the sign-in layout into password recovery: the password box, remember box, sign-up
     * link and login button are hidden and the submit button takes their place. tvForgotPass is
     * relabelled with the login string, which the click handler in initForgotPassword compares
     * against to toggle back.
     */
    private void setForgotMode() {
        ibClosePanels.setVisibility(View.GONE);
        frPasswordContainer.setVisibility(View.GONE);
        cbRememberPass.setVisibility(View.INVISIBLE);
        tvSignUp.setVisibility(View.GONE);
        btnLogin.setVisibility(View.INVISIBLE);
        btnForgotPassSubmit.setVisibility(View.VISIBLE);
        // Progress 0 returns the process button to its idle look before a new request. Throughout
        // this class, 1 starts progress, 100 marks done and -1 marks failure.
        btnForgotPassSubmit.setProgress(0);
        com.segment.analytics.Analytics.with(getContext()).track("Forgot password View shown");
        if (getActivity() == null) {
            return;
        }
        tvForgotPass.setText(getActivity().getResources().getString(R.string.login));
    }

    public void setLoginMode() {
        // Clearing the current panel first means that returning to the login screen never leaves a
        // panel selected in the session.
        UserSession.getInstance().setCurrentPanel(null);
        flToolBar.setVisibility(View.INVISIBLE);
        ibClosePanels.setVisibility(View.GONE);
        rlSubHeader.setVisibility(View.GONE);
        rrConnectPanel.setVisibility(View.GONE);
        llSignIn.setVisibility(View.VISIBLE);
        lvPanels.setVisibility(View.GONE);
        toggleField(true, 0);
        // Everything below needs the activity, for resources and for the host's login mode, so
        // without one only the basic visibility switch is applied.
        if (getActivity() == null) return;
        tvSettingsTitle.setVisibility(View.INVISIBLE);
        try {
            if (null != mListener) {
                mListener.setLoginMode();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Puts the sign-out button in its completed state. setPanelListMode later resets it to 0.
        btnSignOut.setProgress(100);
        frPasswordContainer.setVisibility(View.VISIBLE);
        tvSignUp.setVisibility(View.VISIBLE);
        cbRememberPass.setVisibility(View.VISIBLE);
        btnLogin.setVisibility(View.VISIBLE);
        tvForgotPass.setText(getMyActivity().getResources().getString(R.string.forgot_password));
        btnForgotPassSubmit.setVisibility(View.GONE);
        llSignUp.setVisibility(View.GONE);
        com.segment.analytics.Analytics.with(getActivity().getApplicationContext()).track("Login View shown");
    }

    private void setPanelListMode() {
        // The close button appears only when a panel is already current, letting the user go back
        // to it without choosing again.
        if (null != UserSession.getInstance().getCurrentPanel()) {
            ibClosePanels.setVisibility(View.VISIBLE);
        } else {
            ibClosePanels.setVisibility(View.GONE);
        }
        if (null != getMyActivity()) {
            flToolBar.setVisibility(View.VISIBLE);
            tvSettingsTitle.setVisibility(View.VISIBLE);
            tvSettingsTitle.setText(getMyActivity().getResources().getString(R.string.my_panel));
            if (null != mListener) {
                mListener.setPanelsMode();
            }
        }
        llSignIn.setVisibility(View.GONE);
        rlSubHeader.setVisibility(View.VISIBLE);
        rrConnectPanel.setVisibility(View.VISIBLE);
        lvPanels.setVisibility(View.VISIBLE);
        btnSignOut.setProgress(0);
        // Requires a logged-in user in UserSession, since the subtitle is read from
        // getCurrentUser(). Callers reach this only after login or after a panel-list load.
        tvSubTitle.setText(UserSession.getInstance().getCurrentUser().getUserAccount());
        com.segment.analytics.Analytics.with(getContext()).track("Panel List View shown");
    }

    private void setSignUpMode() {
        ibClosePanels.setVisibility(View.GONE);
        if (null != getMyActivity()) {
            tvSettingsTitle.setVisibility(View.VISIBLE);
            tvSettingsTitle.setText(getMyActivity().getResources().getString(R.string.create_account));
        }
        llSignIn.setVisibility(View.GONE);
        llSignUp.setVisibility(View.VISIBLE);
        btnSignUpSubmit.setProgress(0);
        com.segment.analytics.Analytics.with(getContext()).track("Sign Up View shown");
    }


    @Override
    public void addPanels() {
        // A null next value, or the literal string "null", leaves isAddPanels false and requests
        // nothing. Otherwise the flag is raised so that onGetPanelListComplete keeps the scroll
        // position after the next load.
        if (null == PanelModel.next || PanelModel.next.equals("null")) {
            PanelModel.isAddPanels = false;
        } else {
            PanelModel.isAddPanels = true;
            getPanelsList();
        }
    }

    @Override
    public void deletePanel(PanelModel panel) {
        showDeleteConfirm(panel);
    }

    public void refresh() {
        panelsAdapter.notifyDataSetChanged();
    }

    /**
     * open a dialog in order to change the panel name
     *
     * @param myPanel the panel item clicked
     */
    @Override
    public void editPanelName(PanelModel myPanel) {
        // CustomDialog receives this fragment as its callback target; updatePanelName is the
        // method that then starts the rename.
        CustomDialog.getInstance().showUpdateNamePanelDialog(getMyActivity(), this, myPanel);
    }

    @Override
    public void updatePanelName(PanelModel myPanel, String newPanelName) {
        // The rename runs on the thread pool. onUpdatePanelComplete repopulates the list
        // afterwards, and onUpdatePanelFailed shows an error toast.
        new UpdatePanelNameThread(getMyActivity(), this, myPanel, newPanelName).executeOnThreadPool();
    }

    /**
     * Pull-to-refresh clears isAddPanels so a full reload does not run the scroll-restoring step
     * in onGetPanelListComplete.
     */
    private void refreshContent() {
        PanelModel.isAddPanels = false;
        getPanelsList();
    }


    private void initialize(View view) {
        avlPbFragmentSettings = (AVLoadingIndicatorView) view.findViewById(R.id.avlPbFragmentSettings);
        tvSettingsTitle = (TextView) view.findViewById(R.id.tvSettingsTitle);
        cbRememberPass = (CheckBox) view.findViewById(R.id.cbRememberPass);
        // Unticking deletes the stored password for whatever account is currently typed. Ticking
        // stores nothing here; savePass does that after a successful login.
        cbRememberPass.setOnCheckedChangeListener((compoundButton, b) -> {
            if (!b) {
                ArrayList<String> keyList = new ArrayList<>();
                keyList.add("rememberPass" + etUserAccount.getText().toString());
                GlobalMethods.clearSinglesSharedPreference(keyList);
            }
        });
        llSignIn = (LinearLayout) view.findViewById(R.id.llSignIn);
        rrConnectPanel = (RelativeLayout) view.findViewById(R.id.rrConnectPanel);
        rlSubHeader = (RelativeLayout) view.findViewById(R.id.rlSubHeader);
        tvSubTitle = (TextView) view.findViewById(R.id.tvSubTitle);
        flToolBar = (FrameLayout) view.findViewById(R.id.flToolBar);
        llSettings = (LinearLayout) view.findViewById(R.id.llSettings);
        // The settings pane starts visible, matching the initial viewState of 1.
        llSettings.setVisibility(View.VISIBLE);
        tvInvalidAccount = (TextView) view.findViewById(R.id.tvInvalidAccount);
        frPasswordContainer = (FrameLayout) view.findViewById(R.id.frPasswordContainer);
        etPNameReg = (EditText) view.findViewById(R.id.etPNameReg);
        etFNameReg = (EditText) view.findViewById(R.id.etFNameReg);
        // The order of these helpers matters where listeners reach across fields. initTOS's
        // listener writes btnSignUpSubmit, which initBtnSignUpSubmit has already assigned by the
        // time any user can tick the box.
        initSwipeRefreshLayout(view);
        initImgBtnClosePanels(view);
        initListViewPanels(view);
        initBtnSignOut(view);
        initEtUserAccount(view);
        initEtPasswordAccount(view);
        initBtnLogin(view);
        initForgotPassword(view);
        initTvReturnToLogin(view);
        initSignUp(view);
        initFbAddPanel(view);
        initBtnForForgotPassSubmit(view);
        initEtPassReg(view);
        initEtRetypePassReg(view);
        initEtUserReg(view);
        initBtnSignUpSubmit(view);
        initTOS(view);
    }

    private void initEtUserReg(View view) {
        etUserReg = (EditText) view.findViewById(R.id.etUserReg);
        // The email format is checked when focus leaves a non-empty field, so an error mark
        // appears early. Empty fields are left for signUp's empty-field check.
        etUserReg.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                EditText editText = (EditText) view1;
                if (!TextUtils.isEmpty(editText.getText())) {
                    validUserEmail((EditText) view1);
                }
            }
        });
    }

    private void initEtRetypePassReg(View view) {
        etRetypePassReg = (EditText) view.findViewById(R.id.etRetypePassReg);
        // Runs checkSamePass when leaving a non-empty retype field. A mismatch clears both
        // password fields.
        etRetypePassReg.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                EditText editText = (EditText) view1;
                if (!TextUtils.isEmpty(editText.getText())) {
                    checkSamePass();
                }
            }
        });
    }

    private void initBtnForForgotPassSubmit(View view) {
        btnForgotPassSubmit = (ActionProcessButton) view.findViewById(R.id.btnForgotPassSubmit);
        btnForgotPassSubmit.setOnClickListener(this::submitForgotPassword);
    }

    private void initTvReturnToLogin(View view) {
        TextView tvReturnToLogin = (TextView) view.findViewById(R.id.tvReturnToLogin);
        tvReturnToLogin.setOnClickListener((view1) -> setLoginMode());
    }

    private void initSwipeRefreshLayout(View view) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeRefreshLayout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.redState,
                R.color.my_app_color,
                R.color.greenState);
        mSwipeRefreshLayout.setOnRefreshListener(this::refreshContent);
    }

    private void initEtPassReg(View view) {
        etPassReg = (EditText) view.findViewById(R.id.etPassReg);
        // The length rule is checked on focus loss. A too-short password gets an error on the
        // field, but it is not cleared.
        etPassReg.setOnFocusChangeListener((view1, hasFocus) -> {
            if (!hasFocus) {
                EditText editText = (EditText) view1;
                if (!TextUtils.isEmpty(editText.getText())) {
                    validateDigit();
                }
            }
        });
    }


    private void initTOS(View view) {
        TextView tosLink = view.findViewById(R.id.tosLink);
        tosLink.setOnClickListener(view12 -> openTermsOfUseLink());
        CheckBox tosCheckBox = view.findViewById(R.id.tosCheckBox);
        // Submitting a sign-up is possible only while the terms box is ticked. Alpha 0.5 dims the
        // disabled button and 1 restores it.
        tosCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            btnSignUpSubmit.setEnabled(isChecked);
            btnSignUpSubmit.setAlpha(isChecked ? 1f : .5f);
        });
    }


    private void initSignUp(View view) {
        llSignUp = (LinearLayout) view.findViewById(R.id.llSignUp);
        tvSignUp = (TextView) view.findViewById(R.id.tvSignUp);
        tvSignUp.setOnClickListener(v -> setSignUpMode());
    }

    private void initListViewPanels(View view) {
        lvPanels = (ListView) view.findViewById(R.id.lvPanels);
        lvZones = (ListView) view.findViewById(R.id.lvZones);

        // Selecting a panel makes it current and fires two independent requests that set flags on
        // the current panel. It then clears the panel's remote credentials, connects by the online
        // or offline path, and finally loads area status, which decides whether the drawer closes.
        lvPanels.setOnItemClickListener((parent, view1, position, id) -> {
            if (mListener == null) return;
            mListener.toggleWifiStateInitiated(false);

            selectedPanel = (PanelModel) parent.getItemAtPosition(position);

            UserSession.getInstance().setCurrentPanel(selectedPanel);
            // Any non-null response marks the current panel as registered. Failures are swallowed,
            // so the flag keeps its previous value.
            NetworkManager.promise(NetworkManager.get().getLocksAPI().getUserRegistrationInAssaInfo()).done((RegisterUserInAssaResponse userRegisteredInAssaResponse) -> {
                if (null != userRegisteredInAssaResponse) {
                    UserSession.getInstance().getCurrentPanel().setUserRegisteredInASSA(true);
                }
            }).fail(throwable -> {

            });


            // Scans the panel's outputs and looks each type code up in Consts.deviceTypeCodeMap.
            // The first one whose mapped name contains "LOCK" sets hasLock and ends the loop. For
            // example, with types [a, b], where only b maps to a name containing "LOCK", the loop
            // sets the flag on b. Unmapped codes are skipped.
            NetworkManager.promise(NetworkManager.get().getOutputsApi().getOutputsForPanel(UserSession.getInstance().getCurrentPanel().getId())).done((List<Output> outputs) -> {
                if (null != outputs) {
                    if (!outputs.isEmpty()) {
                        for (int i = 0; i < outputs.size(); i++) {
                            Output output = outputs.get(i);
                            int key = output.type;
                            Pair<String, Integer> outputType = Consts.deviceTypeCodeMap.get(key);
                            if (outputType != null && outputType.first.contains("LOCK")) {
                                UserSession.getInstance().getCurrentPanel().setHasLock(true);
                                break;
                            }
                        }
                    }
                }
            }).fail(throwable -> {

            });
            // Blanks the per-panel remote password and user code before connecting, so no
            // credentials from an earlier session carry over.
            clearUserRemote(selectedPanel);
            // Online panels take the full path, which resets the host session and starts the panel
            // area-status thread. Offline panels are selected locally and only load measurements
            // and events.
            if (selectedPanel.isOnlineMode()) {
                mListener.toggleAvlPbState(true);
                connectToPanel();
            } else {
                connectToPanelAsOffline();
            }

            // Runs for online and offline panels alike. On success the settings drawer closes; on
            // failure a toast is shown and the drawer stays open.
            new GetAreasStatusThread(getActivity(), UserSession.getInstance(), null) {
                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);

                    if (success) {
                        if (mListener != null) {
                            mListener.closeSettings();
                        }
                    } else {
                        Toast.makeText(GatewayMobile.getInstance(), "Failed to load areas", Toast.LENGTH_SHORT).show();
                    }

                    // Reads selectedPanel when the thread finishes, so it saves the id of whatever
                    // panel is selected at that moment. The event is posted whether or not areas
                    // loaded.
                    Prefs.Int.SELECTED_PANEL_ID.set(selectedPanel.getId());
                    App.Companion.get().getEventBus().post(new EventLoadSavedPanel());
                }
            }.executeOnThreadPool();
        });
    }

    private void initImgBtnClosePanels(View view) {
        ibClosePanels = (ImageButton) view.findViewById(R.id.ibClosePanels);
        ibClosePanels.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.closeSettings();
            }
        });
    }

    private void initBtnSignOut(View view) {
        btnSignOut = (ActionProcessButton) view.findViewById(R.id.btnSignOut);
        // Sign-out is purely local here: the button switches to endless progress and clearSession
        // wipes session state. No server request is made from this handler.
        btnSignOut.setOnClickListener(btnSignIn -> {
            ActionProcessButton btn = ((ActionProcessButton) btnSignIn);
            btn.setMode(ActionProcessButton.Mode.ENDLESS);
            btn.setProgress(1);
            clearSession();
        });
    }

    private void initEtPasswordAccount(View view) {
        etPasswordAccount = (EditText) view.findViewById(R.id.etPasswordAccount);
        // Focusing either credential field hides a previous invalid-account message so it does not
        // linger while the user retypes.
        etPasswordAccount.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus)
                tvInvalidAccount.setVisibility(View.INVISIBLE);
        });
        etPasswordAccount.setEnabled(true);
        // The password starts empty; fillAccountFields restores a remembered one later in
        // onViewCreated and onStart.
        etPasswordAccount.setText("");
    }

    private void initEtUserAccount(View view) {
        etUserAccount = (EditText) view.findViewById(R.id.etUserAccount);
        etUserAccount.setOnFocusChangeListener((view1, hasFocus) -> {
            if (hasFocus)
                tvInvalidAccount.setVisibility(View.INVISIBLE);
        });
        etUserAccount.setEnabled(true);
    }

    private void initBtnLogin(View view) {
        btnLogin = (ActionProcessButton) view.findViewById(R.id.btnlogin);
        btnLogin.setEnabled(true);
        // The click passes the button itself, which login() casts to ActionProcessButton to switch
        // it into endless progress.
        btnLogin.setOnClickListener(this::login);
    }

    private void initFbAddPanel(View view) {
        FloatingActionButton fbAddPanel = (FloatingActionButton) view.findViewById(R.id.fbAddPanel);
        fbAddPanel.setOnClickListener(view1 -> {
            if (mListener != null) {
                openPanelConfigPopupMenu(view1);
            }
        });
    }

    private void initBtnSignUpSubmit(View view) {
        btnSignUpSubmit = (ActionProcessButton) view.findViewById(R.id.btnSignUpSubmit);
        // Starts disabled and dimmed; only ticking the terms box in initTOS enables it.
        btnSignUpSubmit.setEnabled(false);
        btnSignUpSubmit.setAlpha(.5f);
        btnSignUpSubmit.setOnClickListener(this::signUp);
    }

    private void initForgotPassword(View view) {
        // Without an activity this returns before tvForgotPass is bound, and the mode switches
        // that use it would then find it null.
        if (getMyActivity() == null) return;
        tvForgotPass = (TextView) view.findViewById(R.id.tvForgotPass);
        tvForgotPass.setSelected(true);
        tvForgotPass.setOnClickListener(v -> {
            // The link doubles as a toggle. When its label equals the login string set by
            // setForgotMode it returns to login; any other label switches to recovery.
            if (((TextView) v).getText().equals(getMyActivity().getResources().getString(R.string.login))) {
                setLoginMode();
            } else {
                setForgotMode();
            }
        });
    }

    private void submitForgotPassword(View v) {
        if (getMyActivity() == null) return;
        if (GlobalMethods.validateEmptyFields(new EditText[]{etUserAccount}, getMyActivity())
                && validUserEmail(etUserAccount)
        ) {
            ((ActionProcessButton) v).setProgress(1);
            Gson gson = new GsonBuilder().create();
            Map<Object, Object> map = new HashMap<>();
            map.put("email", etUserAccount.getText().toString());
            String jsonString = gson.toJson(map);
            try {
                WsUsers.getInstance().reqForgotPass(jsonString, getMyActivity(), this);

            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void openTermsOfUseLink() {
        // The link target comes from GatewayMobile.latestTOS, so it must have been loaded before
        // the user taps the link or the agreement text.
        startActivity(WebViewActivity.getIntent(getActivity(), GatewayMobile.latestTOS.getUrl()));
    }

    private void signUp(View v) {
        if (getMyActivity() == null) return;
        // The checks run in order through short-circuit &&: empty fields, email format, length,
        // then match. A later check, and the error mark it sets, only runs when all earlier ones
        // pass.
        if (GlobalMethods.validateEmptyFields(new EditText[]{etUserReg, etPNameReg, etFNameReg, etPassReg, etRetypePassReg}, getMyActivity())
                && validUserEmail(etUserReg) && validateDigit() && checkSamePass()
        ) {
            ((ActionProcessButton) v).setProgress(1);
            Gson gson = new GsonBuilder().create();
            Map<Object, Object> map = new HashMap<>();
            map.put("email", etUserReg.getText().toString());
            map.put("first_name", etPNameReg.getText().toString());
            map.put("last_name", etFNameReg.getText().toString());
            // "login" is sent as an empty string, and the password is sent twice under password1
            // and password2 so the server can compare them. The server's answer is handled in
            // onSignUpComplete or onSignUpFailed.
            map.put("login", "");
            map.put("password1", etPassReg.getText().toString());
            map.put("password2", etRetypePassReg.getText().toString());
            String jsonString = gson.toJson(map);
            try {
                WsUsers.getInstance().reqSignUp(jsonString, getMyActivity(), this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    private void login(View v) {
        // Needs both the host, which performs the actual login, and the activity, which the
        // validation and keyboard helpers use.
        if (null == mListener) return;
        if (null == getMyActivity()) return;
        // validateField also checks connectivity first, so an offline device gets the network
        // dialog and never reaches startLogin.
        if (validateField()) {
            if (null != getMyActivity()) GlobalMethods.closeSoftKey(getMyActivity());
            mListener.toggleAvlPbState(true);
            ((ActionProcessButton) v).setMode(ActionProcessButton.Mode.ENDLESS);
            // Inputs are locked with login progress at 1 until onLoginComplete re-enables them at
            // 100 or onLoginFailed at -1.
            toggleField(false, 1);
            startLogin();
        }
    }

    private void openPanelConfigPopupMenu(View v) {
        if (getMyActivity() == null) return;
        // The theme wrapper gives the popup its style. The two menu items hand off to the host's
        // add-panel wizard or Wi-Fi setup, and any other item is not consumed.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getMyActivity(), R.style.PopupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(ctw, v);
        MenuInflater menuInflater = new MenuInflater(getMyActivity());
        menuInflater.inflate(R.menu.popup_config_add_panel, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(item -> {
            if (null == mListener) {
                return false;
            }
            switch (item.getItemId()) {
                case R.id.action_add_panel:
                    mListener.openAddPanelWizard();
                    return true;
                case R.id.action_config_wifi:
                    mListener.openWifiConfigPanel();
                    return true;
            }
            return false;

        });
        popupMenu.show();
    }

    //validation
    private boolean validUserEmail(EditText et) {
        if (getMyActivity() == null) return false;
        // An invalid address puts the error text on the given field and returns false; a valid one
        // leaves the field untouched.
        if (!GlobalMethods.validateEmail(et.getText().toString())) {
            et.setError(getMyActivity().getResources().getString(R.string.invalid_email));
            return false;
        } else {
            return true;
        }
    }

    private boolean validateDigit() {
        if (getMyActivity() == null) return false;
        // More than five characters are required, so "12345" fails and "123456" passes. A failure
        // marks etPassReg.
        if (etPassReg.getText().toString().length() > 5) {
            return true;
        } else {
            etPassReg.setError(getMyActivity().getResources().getString(R.string.must_six_digit));
            return false;
        }
    }

    private boolean checkSamePass() {
        if (getMyActivity() == null) return false;
        // On a mismatch both fields are emptied and the error is placed on the retype field, so
        // the user must enter the password again.
        if (etPassReg.getText().toString().equals(etRetypePassReg.getText().toString())) {
            return true;
        } else {
            etPassReg.setText("");
            etRetypePassReg.setText("");
            etRetypePassReg.setError(getMyActivity().getResources().getString(R.string.password_not_same));
            return false;
        }
    }


    //forgot password request
    @Override
    public void onForgotPassComplete() {
        if (getMyActivity() == null) return;
        // Marks the request done, tells the user an email was sent, and returns to the login
        // layout.
        btnForgotPassSubmit.setProgress(100);
        GlobalMethods.showShortTost(getMyActivity(), R.string.msg_sent_your_email);
        setLoginMode();
    }

    @Override
    public void onForgotPassFailed() {
        // Shows the error state on the submit button, then returns to login, which hides that
        // button.
        btnForgotPassSubmit.setProgress(-1);
        setLoginMode();
    }

    private void savePass() {
        if (getMyActivity() == null) return;
        // Runs after a successful login. With both fields filled, a ticked box stores the password
        // under "rememberPass" plus the account and an unticked box deletes that key. If either
        // field is empty, the box is unticked and a toast explains it.
        if (etPasswordAccount.length() != 0 && etUserAccount.length() != 0) {
            String userAccount = etUserAccount.getText().toString();
            if (cbRememberPass.isChecked()) {
                GlobalMethods.setStringInPreference("rememberPass" + userAccount, etPasswordAccount.getText().toString());
            } else {
                ArrayList<String> keyList = new ArrayList<>();
                keyList.add("rememberPass" + userAccount);
                GlobalMethods.clearSinglesSharedPreference(keyList);
            }
        } else {
            cbRememberPass.setChecked(false);
            GlobalMethods.showShortTost(getMyActivity(), R.string.error_remember_pass);
        }
    }

    private void initFading() {
        AlphaAnimation animation = new AlphaAnimation(0.7f, 1.0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
    }

    private void initFadingOut() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(200);
        animation.setFillAfter(true);
    }

    /**
     * Stops the host's reconnect progress and spinner before showing the message, so the user is
     * not left with an active indicator beside an error.
     */
    private void showInvalidAccount() {
        if (mListener == null) return;
        mListener.hideReconnectProgress();
        mListener.toggleAvlPbState(false);
        tvInvalidAccount.setVisibility(View.VISIBLE);
        tvInvalidAccount.setText(getResources().getString(R.string.invalid_user_pass));
    }

    private void hideInvalidAccount() {
        tvInvalidAccount.setVisibility(View.INVISIBLE);
    }

    /**
     * Same display as showInvalidAccount but with the remote-credentials text; it is public so the
     * host can call it.
     */
    public void showInvalidUserRemote() {
        if (mListener == null) return;
        mListener.hideReconnectProgress();
        mListener.toggleAvlPbState(false);
        tvInvalidAccount.setVisibility(View.VISIBLE);
        tvInvalidAccount.setText(getResources().getString(R.string.invalid_remote_user_pass));
    }

    private void openNetworkErrorDialog() {
        if (getMyActivity() == null) return;
        // Only one network dialog exists at a time: a showing one makes this a no-op. The dialog
        // is full screen width and half screen height and cannot be dismissed by touching outside
        // it. Close cancels it and nulls the field so the next call builds a fresh one.
        if (dialogNetwork != null && dialogNetwork.isShowing()) return;
        dialogNetwork = new Dialog(getMyActivity());

        try {
            dialogNetwork.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogNetwork.setContentView(R.layout.popup_network_error);
            int width = GlobalMethods.getScreenWidth(getMyActivity());
            int height = GlobalMethods.getScreenHeight(getMyActivity()) / 2;

            Objects.requireNonNull(dialogNetwork.getWindow()).setLayout(width, height);
            dialogNetwork.setCanceledOnTouchOutside(false);
            Button btnClose = (Button) dialogNetwork.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                dialogNetwork.cancel();
                dialogNetwork = null;
            });
            dialogNetwork.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onGetOnlineFailed() {
        openNetworkErrorDialog();
    }

    /**
     * With no network the dialog opens and login stops. Otherwise CheckNetworkOnlineThread runs in
     * the background and reports through onGetOnlineFailed, but login does not wait for it and
     * proceeds at once.
     */
    private void startLogin() {
        if (getMyActivity() == null) return;
        try {
            if (!GlobalMethods.IsNetworkConnected(getMyActivity())) {
                openNetworkErrorDialog();
                return;
            }
            new CheckNetworkOnlineThread(getMyActivity(), this).executeOnThreadPool();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (null != mListener) {
            mListener.toggleWifiStateInitiated(false);
        }
        // Passing true means an empty password sets no field error; validateField has already
        // marked empty fields before this point.
        if (validateFieldsEmpty(true)) {
            // This fragment is the callback, so the outcome arrives in onLoginComplete or
            // onLoginFailed, together with whether this login came from a remembered password.
            mListener.startLogin(getMyActivity(), etUserAccount.getText().toString(), etPasswordAccount.getText().toString(), isAutomaticLogin, this);
        }
    }

    /**
     * Fetches the current messaging token asynchronously, caches it in the "tokens" preferences,
     * and sends it to the server as {"token": value}. A failed fetch or upload is only logged.
     */
    private void updateEndpoint() {
        if (getMyActivity() == null) {
            return;
        }
        final SharedPreferences prefs = getMyActivity().getSharedPreferences("tokens", Context.MODE_PRIVATE);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // Without a token there is nothing to cache or upload, so the callback
                        // ends here.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString(KEY_FCM_TOKEN, token);
                        editor.apply();

                        Log.d(TAG, "FCM token received");

                        Map<String, String> data = Collections.singletonMap("token", token);
                        NetworkManager.promise(NetworkManager.get().getAuthApi().updateFcmToken(data))
                                .fail(throwable -> Log.e(TAG, "error updating fcm token", throwable))
                                .done(r -> {
                                    // do nothing
                                });
                    }
                });
    }

    //successful login
    @Override
    public void onLoginComplete() {
        // After login: the access token is handed to LoginManager, analytics is identified, the
        // password choice is saved, and location and messaging are set up. Then either the only
        // online panel is selected automatically, or the drawer is locked open on the panel list.
        if (mListener == null) return;
        if (getMyActivity() == null) return;
        if (null != UserSession.getInstance().getCurrentUser()) {
            UserAccount user = UserSession.getInstance().getCurrentUser();
            // Set before the following API calls so that they run with the new user's access
            // token.
            LoginManager.Companion.get().setAccessToken(user.getAccessToken());

            // The analytics id is the user PK zero-padded to 12 digits, so PK 42 becomes
            // "000000000042". The account name is used as both the name and the email trait.
            com.segment.analytics.Analytics.with(getContext()).identify(String.format("%012d", user.getPK()), new com.segment.analytics.Traits().putName(user.getUserAccount()).putEmail(user.getUserAccount()), null);
        }

        // Loads the full user record asynchronously and stores it in the session when it arrives.
        // The rest of this method does not wait for it.
        NetworkManager.promise(NetworkManager.get().getAuthApi().getUser())
                .done(user -> UserSession.getInstance().setLoggedInUser(user));

        savePass();

        // Re-enables the sign-in inputs and shows login progress as complete.
        toggleField(true, 100);

        boolean isGpsEnabled = GlobalMethods.isServiceLocationEnabled(getMyActivity());
        boolean isLocationPermissionEnabled = GlobalMethods.checkLocationPermission(getMyActivity());
        // The background location service starts only when device location and the permission are
        // both on.
        if (isGpsEnabled && isLocationPermissionEnabled) {
            try {
                Intent service = new Intent(getMyActivity(), BackgroundLocationService.class);
                getMyActivity().startService(service);
            } catch (Throwable t) {
                Log.e(TAG, "on login complete ", t);
            }
        }
        // If location, the location permission or notifications are off, a broadcast with the
        // ".prev.location.permission" action is sent.
        if(!isLocationPermissionEnabled || !isGpsEnabled || !NotificationManagerCompat.from(getMyActivity()).areNotificationsEnabled()) {
            Intent intent = new Intent(GatewayMobile.currentPackage + ".prev.location.permission");
            getMyActivity().sendBroadcast(intent);
        }

        updateEndpoint();

        hideInvalidAccount();
        List<PanelModel> panelsList = UserSession.getInstance().getPanelsList();
        // Counts the online panels and remembers the last one found. Online flags [false, true]
        // give one online panel, which is auto-selected. [true, false, true] gives two, and a null
        // list or one with no online panel gives zero; both of those show the list.
        int online = 0;
        PanelModel onlinePanel = null;
        if (panelsList != null) {

            for (int i = 0; i < panelsList.size(); i++) {
                if (panelsList.get(i).isOnlineMode()) {
                    onlinePanel = panelsList.get(i);
                    online++;
                }
            }
        }
        if (onlinePanel != null && online == 1) {
            Log.d(TAG, "onlinePanel!=null && numberOfOnlinePanels==1");
            selectedPanel = onlinePanel;
            UserSession.getInstance().setCurrentPanel(selectedPanel);


            // With exactly one online panel, area status is loaded first. Then the drawer closes,
            // the panel id is saved, the saved-panel event is posted, and connectToPanel runs the
            // full online connect.
            new GetAreasStatusThread(getActivity(), UserSession.getInstance(), null) {
                @Override
                protected void onPostExecute(Boolean success) {
                    super.onPostExecute(success);
                    if (mListener != null) {
                        mListener.closeSettings();
                    }

                    Prefs.Int.SELECTED_PANEL_ID.set(selectedPanel.getId());
                    App.Companion.get().getEventBus().post(new EventLoadSavedPanel());
                    connectToPanel(selectedPanel);
                }
            }.executeOnThreadPool();


        } else {
            // Locking the end drawer open keeps the panel list on screen until the user picks a
            // panel.
            mListener.lockOpenMenu(DrawerLayout.LOCK_MODE_LOCKED_OPEN, GravityCompat.END);
            mListener.toggleAvlPbState(false);
            setPanelListMode();
            populateUIPanels();
        }

        // Runs in both branches, so the terms check follows every successful login.
        showPrivacyPolicyDialogIfNeeded();
    }


    /**
     * The dialog is shown only when the latest terms have a higher id than the saved ones: saved 3
     * and latest 4 shows it, latest 3 does not. It cannot be cancelled, and only the agree button
     * closes it, saving the latest terms as accepted.
     */
    private void showPrivacyPolicyDialogIfNeeded() {
        if (tosDialog != null) {
            return;
        }

        if (getActivity() == null) {
            return;
        }

        TosData savedTos = GlobalMethods.getSavedTos();
        TosData latestTos = GatewayMobile.latestTOS;
        if (latestTos == null || latestTos.getId() <= savedTos.getId()) {
            return;
        }

        tosDialog = new Dialog(getActivity(), R.style.PermissionDialog);
        tosDialog.setCancelable(false);

        tosDialog.setContentView(R.layout.fragment_privacy_policy_preview);
        {
            View msg = tosDialog.findViewById(R.id.msg);
            msg.setOnClickListener(v -> openTermsOfUseLink());

            View agreeBtn = tosDialog.findViewById(R.id.btnAgree);
            agreeBtn.setOnClickListener(v -> {
                if (latestTos == null) {
                    return;
                }

                GlobalMethods.saveTos(latestTos);
                tosDialog.dismiss();
                tosDialog = null;
            });
        }

        tosDialog.show();
    }

    /**
     * The mode is passed straight to the login button's progress. Callers use 0 for idle, 1 for
     * logging in, 100 for success and -1 for failure.
     */
    private void toggleField(boolean shouldEnable, int mode) {
        btnLogin.setEnabled(shouldEnable);
        etUserAccount.setEnabled(shouldEnable);
        etPasswordAccount.setEnabled(shouldEnable);
        cbRememberPass.setEnabled(shouldEnable);
        btnLogin.setProgress(mode);
    }

    @Override
    public void onLoginFailed() {
        // A failed login re-enables the inputs in the error state and signs out on the host. It
        // reopens settings, clears the session's user and panel, tells the user the login was
        // invalid, and returns to the login layout.
        if (mListener == null || getMyActivity() == null) return;
        toggleField(true, -1);
        mListener.hideReconnectProgress();
        mListener.signOut();
        mListener.openSettings(GlobalMethods.getScreenWidth(getMyActivity()));
        UserSession.getInstance().zeroCurrentPanel();
        UserSession.getInstance().zeroCurrentUser();
        String message = getMyActivity().getString(R.string.invalid_login);
        Toast toast = Toast.makeText(getMyActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
        setLoginMode();
    }

    /**
     * Clears the stored remote password and user code. The last user is kept only when remember is
     * ticked, so fillAccountFields at the end can put the remembered credentials back after the
     * session has been emptied.
     */
    public void clearSession() {
        if (getMyActivity() == null) return;
        GlobalMethods.setStringInPreference("lastRemotePassword", "");
        GlobalMethods.setStringInPreference("lastUserCode", "");
        if (!cbRememberPass.isChecked()) {
            GlobalMethods.setStringInPreference("lastUser", "");
        }
        UserSession.getInstance().setUserCode("");
        UserSession.getInstance().setCurrentPanel(null);
        UserSession.getInstance().setCurrentUser(null);
        UserSession.getInstance().setPanelsList(null);
        hideInvalidAccount();
        setLoginMode();
        clearSessionInMain();
        fillAccountFields();
    }


    /**
     * Host-side half of sign-out: resets the host's session, stops its spinner, signs out,
     * switches it to login mode and reopens the settings drawer at full width.
     */
    private void clearSessionInMain() {
        if (mListener == null || getMyActivity() == null) return;
        mListener.resetUserSession();
        mListener.toggleAvlPbState(false);
        mListener.signOut();
        mListener.setLoginMode();
        mListener.openSettings(GlobalMethods.getScreenWidth(getMyActivity()));
    }

    @Override
    public void onSignOutComplete() {
        // Mirrors onLoginFailed without the error toast: the host signs out, fields are refilled
        // from preferences, and the session's user and panel are cleared.
        if (mListener == null || getMyActivity() == null) return;
        mListener.signOut();
        fillAccountFields();
        mListener.openSettings(GlobalMethods.getScreenWidth(getMyActivity()));
        UserSession.getInstance().zeroCurrentPanel();
        UserSession.getInstance().zeroCurrentUser();
        setLoginMode();
    }

    @Override
    public void onSignOutFailed() {
    }

    @Override
    public void OnGetConfigComplete(String config) {
        // The drawer closes whatever the result. Config "200" or "201" loads areas for the current
        // panel, "403" stays silent, and any other value shows a connect-failed toast.
        if (mListener == null || getMyActivity() == null) return;
        hideInvalidAccount();
        mListener.toggleAvlPbState(false);
        mListener.closeSettings();
        if (config.equals("200") || config.equals("201")) {
            mListener.loadAreas(UserSession.getInstance().getCurrentPanel());
        } else {
            if (!config.equals("403")) {
                GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getString(R.string.panel_connect_failed));
            }
        }
    }

    @Override
    public void onGetStatusComplete(ArrayList arr) {
        if (mListener == null || getMyActivity() == null) return;
        // Announces completion with a package-scoped broadcast and stores the current panel id
        // under the "selectedPanel" int preference, which is separate from
        // Prefs.Int.SELECTED_PANEL_ID. It then closes settings and loads the panel's areas.
        Intent intent = new Intent(GatewayMobile.currentPackage + ".get.status.complete");
        getMyActivity().sendBroadcast(intent);
        GlobalMethods.setIntInPreference("selectedPanel", UserSession.getInstance().getCurrentPanel().getId());
        hideInvalidAccount();
        mListener.toggleAvlPbState(false);
        mListener.toggleShowProgressSubTitle(View.GONE);
        mListener.closeSettings();
        mListener.loadAreas(UserSession.getInstance().getCurrentPanel());
    }

    @Override
    protected void getActionError() {
    }

    @Override
    public void onUpdatePanelComplete() {
        populateUIPanels();
    }

    @Override
    public void onUpdatePanelFailed() {
        if (getMyActivity() == null) return;
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    @Override
    public void onGetStatusFailed() {
        // Unlike the success path, settings stay open, so the user can pick another panel after
        // the error toast.
        if (mListener == null || getMyActivity() == null) return;
        hideInvalidAccount();
        mListener.toggleAvlPbState(false);
        mListener.toggleShowProgressSubTitle(View.GONE);
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    @Override
    public void onReconnectedComplete() {
        // Only the host spinner is touched here; it is stopped and the drawer closed once the
        // reconnect succeeds.
        if (mListener == null) return;
        hideInvalidAccount();
        mListener.toggleAvlPbState(false);
        mListener.closeSettings();
    }

    @Override
    public void onConnectedFailed() {
        /**
         * login in panel failed
         */
        mListener.toggleAvlPbState(false);
    }

    @Override
    public void onDisconnectComplete() {
        // Wipes every stored credential, including the remembered password for the typed account.
        // Session and preference clearing happen before the host check, so they take effect even
        // when the fragment is detached.
        GlobalMethods.setStringInPreference("lastUser", "");
        GlobalMethods.setStringInPreference("lastAccountPassword", "");
        GlobalMethods.setStringInPreference("lastRemotePassword", "");
        GlobalMethods.setStringInPreference("lastUserCode", "");
        // The key is built from the current text of etUserAccount, so this must run before that
        // field is emptied a few lines below.
        GlobalMethods.setStringInPreference("rememberPass" + etUserAccount.getText().toString(), "");
        UserSession.getInstance().setUserCode("");

        UserSession.getInstance().setCurrentPanel(null);
        UserSession.getInstance().setCurrentUser(null);
        UserSession.getInstance().setPanelsList(null);
        etUserAccount.setText("");
        etPasswordAccount.setText("");
        if (mListener == null || getMyActivity() == null) return;
        mListener.resetUserSession();
        mListener.toggleAvlPbState(false);
        hideInvalidAccount();
    }

    public void showDeleteConfirm(final PanelModel panel) {
        if (getMyActivity() == null) return;
        // Shows a confirmation naming the panel. Only a positive answer shows the fragment's own
        // spinner and starts DeletePanelThread with this as callback.
        GlobalMethods.getConfirmDialog(getMyActivity(),
                getMyActivity().getResources().getString(R.string.delete_panel),
                getMyActivity().getResources().getString(R.string.delete_confirm, panel.getName()),
                getMyActivity().getResources().getString(R.string.delete),
                getMyActivity().getResources().getString(R.string.cancel),
                R.drawable.ic_error_43px, false, is_delete -> {
                    if (is_delete) {
                        toggleAvlPbState(true, avlPbFragmentSettings);
                        new DeletePanelThread(getMyActivity(), this, panel.getId()).executeOnThreadPool();
                    }
                }
        );
    }

    @Override
    public void onDisconnectFailed() {
        // Errors are reported only while the fragment is visible; otherwise the failure passes
        // silently.
        if (isFragmentVisible) {
            if (mListener == null || getMyActivity() == null) return;
            hideInvalidAccount();
            mListener.toggleAvlPbState(false);
            GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
        }
    }

    @Override
    public void onGetPanelListComplete() {
        // The local spinner and the pull-to-refresh indicator always stop, even when the fragment
        // is hidden, so neither is left spinning.
        toggleAvlPbState(false, avlPbFragmentSettings);
        mSwipeRefreshLayout.setRefreshing(false);
        if (isFragmentVisible) {
            if (mListener == null) return;
            stopRotate();
            mListener.hideReconnectProgress();
            setPanelListMode();
            mListener.toggleAvlPbState(false);
            hideInvalidAccount();
            // The first visible row is read before repopulating, because resetting the adapter's
            // items can move the list. It is restored only for incremental loads flagged by
            // isAddPanels.
            int index = lvPanels.getFirstVisiblePosition();
            this.populateUIPanels();
            if (PanelModel.isAddPanels) {
                lvPanels.setSelection(index);
                int y = GlobalMethods.calculateHeightItem(lvPanels) / 2;
                // AbsListView.smoothScrollBy takes distance then duration, so this scrolls 80
                // pixels over half of calculateHeightItem's result in milliseconds. For example,
                // 200 gives 100 ms. The flag is then cleared so a later full reload does not
                // repeat it.
                lvPanels.smoothScrollBy(80, y);
                PanelModel.isAddPanels = false;
            }
        }

    }

    @Override
    public void onGetPanelListFailed() {
        if (getMyActivity() == null)
            return;
        // Stops both loading indicators before the error toast, as the success path does.
        toggleAvlPbState(false, avlPbFragmentSettings);
        mSwipeRefreshLayout.setRefreshing(false);
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    private void stopRotate() {
    }

    /**
     * Offline connect: marks only the panel with a matching id as selected and makes it current.
     * It copies the panel's user code into the session, seeds tmpName from the name, then loads
     * measurements and events and closes settings. No area-status thread is started here.
     */
    private void connectToPanelAsOffline() {
        if (mListener == null || getMyActivity() == null) return;
        List<PanelModel> panels = UserSession.getInstance().getPanelsList();
        if (null != panels) {
            for (PanelModel panel : panels) {
                if (selectedPanel.getId() == panel.getId()) {
                    panel.setSelected(true);
                } else {
                    panel.setSelected(false);
                }
            }
        }
        if (null != panelsAdapter) {
            panelsAdapter.notifyDataSetChanged();
        }

        UserSession.getInstance().setCurrentPanel(selectedPanel);

        mListener.toggleProgressBar(true);

        PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        UserSession.getInstance().setUserCode(currentPanel.getUser_code());
        currentPanel.setTmpName(currentPanel.getName());
        fetchMeasurements();
        mListener.loadEvents();
        mListener.closeSettings();
    }


    /**
     * The measurements thread gets this fragment as its callback and runs only while an activity
     * is available.
     */
    private void fetchMeasurements() {
        FragmentActivity activity = getMyActivity();
        if (activity == null) {
            return;
        }

        new GetLatestMeasurementsThread(activity, this)
                .executeOnThreadPool();
    }


    /**
     * Serializes the map with Gson and stores the whole JSON string in
     * Prefs.StrJson.LATEST_MEASUREMENTS, replacing the previous value.
     */
    private void saveLatestMeasurementsToJson(HashMap<String, MeasuresByZone> responseMap) {
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(responseMap);
        Prefs.StrJson.LATEST_MEASUREMENTS.set(json);
    }

    /**
     * Selects the given panel without loading its areas.
     */
    public void connectToPanelWithoutLoadAreas(PanelModel panelModel) {
        // The panel id is saved, the event posted and the drawer closed before the online check.
        // An offline panel is therefore still saved as selected, but gets only a toast and is not
        // made current.
        if (mListener == null || getMyActivity() == null) return;

        selectedPanel = panelModel;
        Prefs.Int.SELECTED_PANEL_ID.set(selectedPanel.getId());
        App.Companion.get().getEventBus().post(new EventLoadSavedPanel());
        mListener.closeSettings();

        if (!selectedPanel.isOnlineMode()) {
            GlobalMethods.showShortTost(getMyActivity(), R.string.panel_offline);
            return;
        }
        mListener.toggleShowProgressSubTitle(View.VISIBLE);

        List<PanelModel> panels = UserSession.getInstance().getPanelsList();
        if (null != panels) {
            for (PanelModel panel : panels) {
                if (selectedPanel.getId() == panel.getId()) {
                    panel.setSelected(true);
                } else {
                    panel.setSelected(false);
                }
            }
        }
        if (null != panelsAdapter) {
            panelsAdapter.notifyDataSetChanged();
        }

        UserSession.getInstance().setCurrentPanel(selectedPanel);

        mListener.toggleProgressBar(true);

        PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        UserSession.getInstance().setUserCode(currentPanel.getUser_code());
        currentPanel.setTmpName(currentPanel.getName());
    }

    public void connectToPanel(PanelModel panelModel) {
        if (mListener == null || getMyActivity() == null) return;

        // Remote credentials are cleared before the panel becomes the selection, so the connect
        // below starts without stale values.
        clearUserRemote(panelModel);

        selectedPanel = panelModel;
        Prefs.Int.SELECTED_PANEL_ID.set(selectedPanel.getId());
        App.Companion.get().getEventBus().post(new EventLoadSavedPanel());
        mListener.toggleShowProgressSubTitle(View.VISIBLE);
        connectToPanel();
        mListener.closeSettings();
    }

    /**
     * Blanks the panel's external remote password and user code and sets their mode to 0.
     */
    private void clearUserRemote(PanelModel sp) {
        sp.externalRemotePass = "";
        sp.externalUserCode = "";
        sp.userCodeRemotePassMode = 0;
    }

    /**
     * Requires selectedPanel to be set; every caller assigns it first. It resets the host session,
     * marks the matching panel in the list, makes it current, copies its user code and name, and
     * starts GetPanelAreaStatusThread.
     */
    public void connectToPanel() {
        if (mListener == null || getMyActivity() == null) return;
        mListener.resetUserSession();

        List<PanelModel> panels = UserSession.getInstance().getPanelsList();
        if (null != panels) {
            for (PanelModel panel : panels) {
                // Selection is matched by id, not by reference, so list entries that are distinct
                // objects with the same id are still marked.
                if (selectedPanel.getId() == panel.getId()) {
                    panel.setSelected(true);
                } else {
                    panel.setSelected(false);
                }
            }
        }
        if (null != panelsAdapter) {
            panelsAdapter.notifyDataSetChanged();
        }

        UserSession.getInstance().setCurrentPanel(selectedPanel);

        mListener.toggleProgressBar(true);

        PanelModel currentPanel = UserSession.getInstance().getCurrentPanel();
        UserSession.getInstance().setUserCode(currentPanel.getUser_code());
        currentPanel.setTmpName(currentPanel.getName());
        refreshAreaStatus();
    }

    public void refreshAreaStatus() {
        if (getMyActivity() == null) return;
        new GetPanelAreaStatusThread(getMyActivity(), this).executeOnThreadPool();
    }

    @Override
    public void refreshCurrentScreen() {
    }

    @Override
    public void sendSelectedItem(Object object) {

    }

    /**
     * A null or empty session list returns without touching the adapter, so the last shown panels
     * stay on screen. The adapter is created once and afterwards refreshed with setItems.
     */
    public void populateUIPanels() {
        ArrayList<PanelModel> panels = UserSession.getInstance().getPanelsList();
        if (getMyActivity() == null) return;
        if (null != panels) {
            if (panels.size() > 0) {
                // Keeps the scroll position for incremental loads flagged by addPanels.
                if (PanelModel.isAddPanels)
                    setSelectedItem();

                if (null == panelsAdapter) {
                    // The adapter gets a new ArrayList built from the session list. Adding or
                    // removing entries in one list does not change the other, though both hold the
                    // same panel objects.
                    panelsAdapter = new PanelsAdapter(getMyActivity(), R.layout.row_panel, createPanelsToDeliver(panels), this);
                    lvPanels.setAdapter(panelsAdapter);
                } else {
                    panelsAdapter.setItems(createPanelsToDeliver(panels));
                    panelsAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    private void setSelectedItem() {
        int index = lvPanels.getFirstVisiblePosition();
        lvPanels.setSelection(index);
        int y = GlobalMethods.calculateHeightItem(lvPanels) / 2;
        lvPanels.smoothScrollBy(80, y);
    }

    private void sortPanels(ArrayList<PanelModel> panels) {
        // Sorts in place by name ignoring case, so "beta", "Alpha" becomes "Alpha", "beta".
        Collections.sort(panels, (panel, t1) -> panel.getName().compareToIgnoreCase(t1.getName()));
    }


    private ArrayList<PanelModel> createPanelsToDeliver(ArrayList<PanelModel> panels) {
        return new ArrayList<>(panels);
    }

    /**
     * Returns true only when both user and password are non-empty. An empty user sets no error
     * mark, and an empty password is marked only when isLoaded is false.
     */
    private boolean validateFieldsEmpty(boolean isLoaded) {
        if (getMyActivity() == null) return false;
        boolean isOk = false;
        String err_empty = getMyActivity().getResources().getString(R.string.emptyField_error);
        if (etUserAccount.length() < 1) {

        } else {
            if (etPasswordAccount.length() < 1) {
                if (!isLoaded)
                    etMacAddress.setError(err_empty);
            } else {
                isOk = true;
            }
        }
        return isOk;
    }

    private boolean validateField() {
        if (getMyActivity() == null) return false;
        // Connectivity is checked first. Then only the first empty field, user before password,
        // gets the error mark, so at most one field is flagged per attempt.
        if (!GlobalMethods.IsNetworkConnected(getMyActivity())) {
            openNetworkErrorDialog();
            return false;
        }
        boolean isOk = false;
        String err_empty = getMyActivity().getResources().getString(R.string.emptyField_error);
        if (etUserAccount.length() < 1) {
            etUserAccount.setError(err_empty);
        } else {
            if (etPasswordAccount.length() < 1) {
                etPasswordAccount.setError(err_empty);
            } else {
                isOk = true;
            }

        }
        return isOk;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The info and cameras panes hide the settings layout. Before the view exists these setters
     * return without changing viewState.
     */
    public void setInfoView() {
        if (null == llSettings) return;
        llSettings.setVisibility(View.GONE);
        viewState = 2;
    }

    public void setSettingView() {
        if (null == llSettings) return;
        llSettings.setVisibility(View.VISIBLE);
        viewState = 1;
    }

    public void setCameraView() {
        if (null == llSettings) return;
        llSettings.setVisibility(View.GONE);
        viewState = 3;
    }

    /**
     * Only a panel with at least one camera zone changes the list. A CameraZoneModel with id -1 is
     * inserted at index 0 of a copy, so zones [A, B] display as [id -1 entry, A, B].
     */
    public void loadCamerasMenu(PanelModel panelModel) {
        if (getMyActivity() == null) return;
        if (panelModel != null && panelModel.getMyCameraZones() != null
                && panelModel.getMyCameraZones().size() > 0) {
            ArrayList<ZoneModel> zones = new ArrayList<>(panelModel.getMyCameraZones());

            CameraZoneModel cameraZone = new CameraZoneModel();
            cameraZone.setId(-1);
            zones.add(0, cameraZone);


            if (zonesAdapter == null) {
                zonesAdapter = new ZoneAdapterCameras(getMyActivity(), R.layout.row_zone_camera, zones, null);
                lvZones.setAdapter(zonesAdapter);
            } else {
                // Clearing before adding replaces the previous panel's zones rather than appending
                // to them.
                zonesAdapter.clear();
                zonesAdapter.addAll(zones);
                zonesAdapter.notifyDataSetChanged();
            }
        }
    }

    public void SignOutFailed() {
        // Progress -1 shows the sign-out button's failure state.
        btnSignOut.setProgress(-1);
    }

    /**
     * get the list of panels by making an api call
     */
    public void getPanelsList() {
        Log.d(TAG, "getPanelsList 0");
        if (getMyActivity() == null) {
            Log.d(TAG, "getPanelsList 1");
            return;
        }
        new GetPanelsThread(getMyActivity(), this).executeOnThreadPool();
    }

    @Override
    public void onSignUpComplete() {
        if (null == getMyActivity()) return;
        btnSignUpSubmit.setProgress(100);
        // Saving the latest terms as accepted matches the sign-up form, which only enables submit
        // while the terms box is ticked.
        GlobalMethods.saveTos(GatewayMobile.latestTOS);
        GlobalMethods.showShortTost(getMyActivity(), R.string.all_tasks_complete);
        setLoginMode();
    }

    @Override
    public void onSignUpFailed(String message) {
        if (null == getMyActivity()) return;
        // A null message gives a generic toast and leaves the submit button's progress as it was.
        // Any text sets the error state.
        if (null == message) {
            GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
            return;
        }
        btnSignUpSubmit.setProgress(-1);
        // Known server messages are matched by exact text and placed on the matching field. For
        // example, "A user is already registered with this e-mail address." marks the email field.
        // Any unmatched text is shown verbatim on the retype field.
        switch (message) {
            case "The two password fields didn't match.":
                etRetypePassReg.setError(getMyActivity().getResources().getString(R.string.password_not_same));
                break;
            case "Password must be a minimum of 7 characters.":
                etPassReg.setError(getMyActivity().getResources().getString(R.string.must_six_digit));
                break;
            case "A user is already registered with this e-mail address.":
                etUserReg.setError(getMyActivity().getResources().getString(R.string.user_already_exist));
                break;
            default:
                etRetypePassReg.setError(message);
                break;
        }

    }
}
