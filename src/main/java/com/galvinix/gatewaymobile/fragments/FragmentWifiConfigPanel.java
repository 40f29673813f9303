/*
 * Runs a step-by-step setup that connects the panel to Wi-Fi, showing four stage ticks, a circular
 * progress bar and a list of scanned networks. Once the activity exists it resets the stages,
 * hides the list and starts NetworkSocketManagerService. The CallToWifiConfig callbacks then
 * advance the stages, deliver the scanned networks or report errors. Picking a network asks for a
 * password when the network is secured, then broadcasts a create-socket request carrying the
 * chosen WifiDirect. While the list is visible a Handler schedules a Wi-Fi rescan, and the close
 * button, the error dialog and onStop each cancel that schedule; closing also broadcasts a stop to
 * the service and navigates back.
 */
package com.galvinix.gatewaymobile.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.adapters.WifiDirectAdapter;
import com.galvinix.gatewaymobile.classes.CustomProgressBar;
import com.galvinix.gatewaymobile.classes.WifiDirect;
import com.galvinix.gatewaymobile.global.Consts;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToParentInterface;
import com.galvinix.gatewaymobile.interfaces.CallToWifiConfig;
import com.galvinix.gatewaymobile.services.NetworkSocketManagerService;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

import java.util.ArrayList;

public class FragmentWifiConfigPanel extends FragmentParent implements CallToWifiConfig, CallToParentInterface {

    /**
     * Panel MAC handed in through setMyPanelMac; this class only stores it and returns it.
     */
    private String myPanelMac = null;
    private TextView tvShowStageOne;
    private TextView tvShowStageTwo;
    private TextView tvShowStageThree;
    private TextView tvShowStageFour;
    private ListView lvWifiDirects;
    private HoloCircularProgressBar pbWifiDirectConfig;
    private ImageButton ibRefreshWifiDirects;
    private WifiDirectAdapter wifiDirectAdapter;
    /**
     * Password dialog, kept so that a second selection while it is showing is ignored instead of
     * stacking another dialog.
     */
    private Dialog wifiDialog = null;
    /**
     * Network chosen in the list. It gets a password, or null for an open network, before it is
     * sent in the create-socket broadcast.
     */
    private WifiDirect myWifiDirect;
    /**
     * Error dialog, kept for the same show-once guard used in showDialog.
     */
    private Dialog dialog;
    /**
     * Created in initSwipeWifi and cleared in stopSwipeWifi together with the runnable below, so a
     * null handler means no rescan is pending.
     */
    private Handler swipeWifiDirectsHandler;
    private SwipeWifiDirectsRun swipeWifiDirectsRun;

    public String getMyPanelMac() {
        return myPanelMac;
    }

    @Override
    public void setMyPanelMac(String myPanel) {
        this.myPanelMac = myPanel;
    }


    public FragmentWifiConfigPanel() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: startConfig resets the stage ticks and starts the service, then hiding
        // the list also cancels any pending rescan.
        startConfig();
        setHideWifiListMode();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_wifi_config_panel, container, false);
        tvShowStageOne = rootView.findViewById(R.id.tvShowStageOne);
        tvShowStageTwo = rootView.findViewById(R.id.tvShowStageTwo);
        tvShowStageThree = rootView.findViewById(R.id.tvShowStageThree);
        tvShowStageFour = rootView.findViewById(R.id.tvShowStageFour);
        lvWifiDirects = rootView.findViewById(R.id.lvWifiDirects);

        Button btnClose = rootView.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeWifiConfig();
            }
        });

        ibRefreshWifiDirects = rootView.findViewById(R.id.ibRefreshWifiDirects);
        ibRefreshWifiDirects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        pbWifiDirectConfig = rootView.findViewById(R.id.pbWifiDirectConfig);
        return rootView;
    }

    private void initSwipeWifi() {
        // The runnable is only created alongside a new handler; because stopSwipeWifi clears both,
        // they stay paired.
        if (swipeWifiDirectsHandler == null) {
            swipeWifiDirectsHandler = new Handler();
            if (swipeWifiDirectsRun == null) {
                swipeWifiDirectsRun = new SwipeWifiDirectsRun();
            }
        }
    }

    private void stopSwipeWifi() {
        if (swipeWifiDirectsHandler != null) {
            // The pending runnable is removed before the handler is dropped, so no scan fires
            // after the list is hidden or the fragment stops.
            swipeWifiDirectsHandler.removeCallbacks(swipeWifiDirectsRun);
            swipeWifiDirectsHandler = null;
            swipeWifiDirectsRun = null;
        }

        // Stops the refresh icon spin even when no handler existed.
        stopRotate();
    }

    private void startConfig() {
        if (getMyActivity() == null)
            return;
        // Stage 0 clears all four ticks, and the bar animates from 0 to one quarter (0.25).
        changeWifiManageStage(0, 0f, 1f / 4f);
        // Starting the service begins the setup work, whose progress comes back through the
        // CallToWifiConfig methods.
        Intent WifiSocketManagerServiceIntent = new Intent(getMyActivity(), NetworkSocketManagerService.class);
        getMyActivity().startService(WifiSocketManagerServiceIntent);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (mListener != null) {
            // Tells the host the setup screen is no longer in front; onStart sets that mode again.
            mListener.setUIConfigWifiPanelMode(false);
        }
        stopSwipeWifi();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mListener != null) {
            mListener.setConfigWifiPanelMode();
        }
        // Resumes the rescan only when the stored stage is 2 and the progress bar is visible.
        // Stopping first keeps the runnable from being posted twice.
        if (GlobalMethods.getIntInPreference("apWifiStage", -1) == 2 && pbWifiDirectConfig.getVisibility() == View.VISIBLE) {
            stopSwipeWifi();
            initStartSwipeWifi();
        }
    }

    private void initStartSwipeWifi() {
        initSwipeWifi();
        if (swipeWifiDirectsHandler != null) {
            // The runnable is posted once, after 5 seconds, and does not re-post itself, so each
            // call gives at most one scan.
            swipeWifiDirectsHandler.postDelayed(swipeWifiDirectsRun, 5000L);
        }
    }

    /**
     * Error dialog with two choices. Close ends the setup and goes back; Try again hides the list
     * and restarts the service. It is not cancelable, so the user must pick one.
     */
    public void showDialog(String message, String title) {
        if (getMyActivity() == null)
            return;
        // An error arriving while a dialog is already showing is dropped.
        if (dialog != null && dialog.isShowing())
            return;
        dialog = new Dialog(getMyActivity(), R.style.dialogAnimSliding);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_two_options);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvContent = dialog.findViewById(R.id.tvContent);
        tvContent.setText(message);
        Button btnPositive = dialog.findViewById(R.id.btnPositive);
        btnPositive.setText(getResources().getString(R.string.close));
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                closeWifiConfig();
            }
        });

        Button btnNegative = dialog.findViewById(R.id.btnNegative);
        btnNegative.setText(getResources().getString(R.string.try_again));
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setHideWifiListMode();
                startConfig();
            }
        });
        dialog.show();
    }

    private void closeWifiConfig() {
        // Cancels the pending rescan first, so no scan runs after the service has been told to
        // stop.
        stopSwipeWifi();
        closeWifiConfigService();
        if (mListener != null) {
            mListener.onBack();
        }
    }

    private void closeWifiConfigService() {
        if (getMyActivity() == null)
            return;
        // Stops the setup through a broadcast whose action is built from the app package name, not
        // through stopService.
        getMyActivity().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.networksocketsevice"));
    }


    @Override
    public void showErrorDialog() {
        if (getMyActivity() == null)
            return;
        // Errors appear only while the host reports state mode 16. The message follows the stored
        // apWifiStage: 0 means the panel was not found, 1 means connecting to the access point
        // failed, 3 means socket creation failed. Any other value, such as 2 or -1 when unset,
        // shows nothing.
        if (mListener != null && mListener.getStateMode() == 16) {
            int apWifiStage = GlobalMethods.getIntInPreference("apWifiStage", -1);
            if (apWifiStage == 0) {
                showDialog(getResources().getString(R.string.cannot_find_ap_panel), getResources().getString(R.string.wifi_panel_config_title));
            } else if (apWifiStage == 1) {
                showDialog(getResources().getString(R.string.connect_access_point_failed), getResources().getString(R.string.wifi_panel_config_title));
            } else if (apWifiStage == 3) {
                showDialog(getResources().getString(R.string.create_socket_ap_failed), getResources().getString(R.string.wifi_panel_config_title));
            }
        }
    }


    private void startProgressBar(int duration, float fromProgress, float toProgress) {
        if (getMyActivity() == null)
            return;
        pbWifiDirectConfig.setVisibility(View.VISIBLE);
        // The instance bound to this fragment stops any running animation first, so the new
        // from/to range does not overlap the previous one.
        CustomProgressBar.getInstance(getMyActivity(), this).stopAnimate();
        CustomProgressBar.getInstance(getMyActivity()).startAnimate(pbWifiDirectConfig, fromProgress, toProgress, duration, getMyActivity());
    }

    @Override
    public void refreshCurrentScreen() {

    }

    @Override
    public void changeWifiManageStage(int nextStage, float fromProgress, float toProgress) {
        // Ticks build up by stage: 1 ticks row one, 3 ticks rows one and two, 4 ticks rows one to
        // three, and 5 ticks all four. Any other value, such as 2, leaves the icons as they are
        // but still runs the progress bar.
        if (nextStage == 0) {
            tvShowStageOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
            tvShowStageTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
            tvShowStageThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
            tvShowStageFour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
        } else if (nextStage == 1) {
            tvShowStageOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
            tvShowStageThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
            tvShowStageFour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
        } else if (nextStage == 3) {
            tvShowStageOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
            tvShowStageFour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
        } else if (nextStage == 4) {
            tvShowStageOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageFour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clear, 0, 0, 0);
        } else if (nextStage == 5) {
            tvShowStageOne.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageTwo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageThree.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
            tvShowStageFour.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_done_40, 0, 0, 0);
        }

        // Every call animates from fromProgress to toProgress over Consts.AP_CONNECT_DURATION;
        // exeCreateSocket, for example, goes from 0.5 to 0.75.
        startProgressBar(Consts.AP_CONNECT_DURATION, fromProgress, toProgress);
    }

    @Override
    protected void getActionError() {

    }


    @Override
    public void showWifiList(ArrayList<Parcelable> wifisPref) {
        if (getMyActivity() == null)
            return;
        ArrayList<WifiDirect> wifiDirects;
        wifiDirects = new ArrayList<>();
        // Only WifiDirect entries are kept; any other Parcelable in the list is skipped.
        for (Parcelable parcelable : wifisPref) {
            if (parcelable instanceof WifiDirect) {
                wifiDirects.add((WifiDirect) parcelable);
            }
        }
        // When nothing matched, the adapter is not replaced. The previous adapter, or null on the
        // first call, is set again, and the list is still made visible.
        if (wifiDirects.size() > 0)
            wifiDirectAdapter = new WifiDirectAdapter(getMyActivity(), R.layout.row_wifi_direct, createWifiDirectsDeliver(wifiDirects), this);
        lvWifiDirects.setAdapter(wifiDirectAdapter);
        // Showing the list also schedules the delayed rescan, and the refresh spin stops because
        // results have arrived.
        setShowWifiListMode();
        stopRotate();
    }


    private ArrayList<WifiDirect> createWifiDirectsDeliver(ArrayList<WifiDirect> wifiDirects) {
        // Copies the networks into a new list, so the adapter does not hold the list built in
        // showWifiList.
        ArrayList<WifiDirect> deliverList = new ArrayList<>();
        for (WifiDirect wifiDirect : wifiDirects) {
            deliverList.add(wifiDirect);
        }

        return deliverList;
    }

    private void startRotate() {
        if (getMyActivity() == null)
            return;
        Animation animation = AnimationUtils.loadAnimation(getMyActivity(), R.anim.rotate_refresh);
        // Spins until stopRotate clears it, which happens on the next showWifiList or when the
        // rescan is cancelled.
        animation.setRepeatCount(Animation.INFINITE);
        ibRefreshWifiDirects.startAnimation(animation);
    }

    private void stopRotate() {
        if (ibRefreshWifiDirects != null)
            ibRefreshWifiDirects.clearAnimation();
    }

    @Override
    public void sendSelectedItem(Object item) {
        if (item instanceof WifiDirect) {
            myWifiDirect = (WifiDirect) item;
            // Upper-casing makes the check case-insensitive. A capabilities string containing WPA
            // or WEP, for example "[WPA2-PSK-CCMP]", opens the password dialog; anything else is
            // treated as an open network.
            if (myWifiDirect.getCapabilities().toUpperCase().contains("WPA") || myWifiDirect.getCapabilities().toUpperCase().contains("WEP")) {
                openDialogAddWifiPass();
            } else {
                // An open network carries a null password in the broadcast.
                myWifiDirect.setPassword(null);
                exeCreateSocket();
            }
        }
    }

    private void exeCreateSocket() {
        if (getMyActivity() == null)
            return;
        Intent intent = new Intent(GatewayMobile.currentPackage + ".create.socket.ap");
        // Limits the broadcast to this app's own package.
        intent.setPackage(getMyActivity().getPackageName());
        intent.putExtra("wifiDirectPref", myWifiDirect);
        getMyActivity().sendBroadcast(intent);
        // Stage 3 ticks the first two rows and moves the bar from 0.5 to 0.75.
        changeWifiManageStage(3, 2f / 4f, 3f / 4f);
    }


    private void openDialogAddWifiPass() {
        if (getMyActivity() == null)
            return;
        // A tap while the password dialog is already open is ignored.
        if (wifiDialog != null && wifiDialog.isShowing())
            return;
        wifiDialog = GlobalMethods.createCustomDialog(getMyActivity(), R.layout.custom_dialog_alert, new ColorDrawable(0));
        final EditText etPass = wifiDialog.findViewById(R.id.etUserAccount);
        etPass.setHint(R.string.password);
        CheckBox cbShowPass = wifiDialog.findViewById(R.id.cbShowPass);
        // Checked shows the typed password as plain text; unchecked masks it again.
        cbShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        Button btnCancel = wifiDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // wifiDialog stays set after Cancel, but because it is no longer showing, the next
                // selection builds a new dialog.
                wifiDialog.dismiss();
            }
        });

        Button btnOk = wifiDialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is hidden and scanning stopped only once a password is given, so an
                // empty password leaves the dialog open with the list still shown.
                if (etPass.getText().toString().isEmpty()) {
                    etPass.setError(getResources().getString(R.string.password_is_require));
                } else {
                    setHideWifiListMode();
                    // The password is stored and the socket request sent only when a network has
                    // been selected.
                    if (myWifiDirect != null) {
                        myWifiDirect.setPassword(etPass.getText().toString());
                        exeCreateSocket();
                    }
                    GlobalMethods.closeSoftKey(v);
                    wifiDialog.dismiss();
                    // Cleared so the next selection creates a fresh dialog.
                    wifiDialog = null;
                }
            }
        });

        wifiDialog.show();
    }

    private void setShowWifiListMode() {
        lvWifiDirects.setVisibility(View.VISIBLE);
        ibRefreshWifiDirects.setVisibility(View.VISIBLE);
        // Making the list visible is what arms the timed rescan; setHideWifiListMode cancels it.
        initStartSwipeWifi();
    }

    private void setHideWifiListMode() {
        ibRefreshWifiDirects.setVisibility(View.GONE);
        lvWifiDirects.setVisibility(View.GONE);
        stopSwipeWifi();
        ibRefreshWifiDirects.setVisibility(View.GONE);
    }


    private class SwipeWifiDirectsRun implements Runnable {
        @Override
        public void run() {
            // Each post triggers one scan request and starts the refresh spin, which runs until
            // showWifiList or stopSwipeWifi clears it.
            mWifiManager.startScan();
            startRotate();
        }
    }
}
