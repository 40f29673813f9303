/*
 * Settings screen for the current panel: an installer-access toggle, a siren-disable checkbox, and
 * rows that ask the host activity to restart the router, open report channels or emergency phones,
 * reset the panel connection, update the location or manage panel users. Installer access is
 * loaded and changed through the inner ControllerNetwork, which starts GetInstallerAccessThread or
 * UpdateInstallerAccessThread and receives their results through ImplementsMethods callbacks. On
 * completion showInstallerAccess redraws the text and colour from the session panel. The
 * isLoadProcess flag lets only the first redraw after loadInstallerAccess set the toggle position,
 * so later redraws leave it where the user put it.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.GetInstallerAccessThread;
import com.galvinix.gatewaymobile.Thread.UpdateInstallerAccessThread;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.sys_classes.ImplementsMethods;
import com.wang.avi.AVLoadingIndicatorView;

public class FragmentSysSettings extends FragmentParent {
    private CheckBox            chDisableSiren;
    private ToggleSwitch        bTogAccessManage;
    /**
     * Set true by loadInstallerAccess; cleared after the next showInstallerAccess or a failed
     * load.
     */
    private boolean             isLoadProcess = true;
    private TextView            tvAccessManage;
    private ControllerNetwork   controllerNetwork;
    private AVLoadingIndicatorView aviPbReset;

    @Override
    protected void getActionError() {

    }

    public FragmentSysSettings() {
        // Built in the constructor so it exists before onStart calls loadInstallerAccess.
        controllerNetwork = new ControllerNetwork();
    }

    @Override
    public void onStart() {
        super.onStart();
        controllerNetwork.loadInstallerAccess();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View curView = inflater.inflate(R.layout.fragment_system_settings, container, false);
        initialize(curView);
        return curView;
    }

    private void initialize(View view) {
        bTogAccessManage = (ToggleSwitch) view.findViewById(R.id.bTogAccessManage);
        tvAccessManage = (TextView) view.findViewById(R.id.tvAccessManage);

        bTogAccessManage.setOnToggleSwitchChangeListener((position, isChecked) -> {
            // Toggle position 1 requests access on (target 1) and position 0 requests it off
            // (target 0); other positions send nothing.
            if (position == 1) {
                controllerNetwork.updateInstallerAccess(1);
            } else if (position == 0) {
                controllerNetwork.updateInstallerAccess(0);
            }
        });

        LinearLayout llRestartRouter = (LinearLayout) view.findViewById(R.id.llRestartRouter);
        int panelSubVersion = GlobalMethods.getPanelSubVersion(UserSession.getInstance().getCurrentPanel());

        // && binds tighter than ||, so the row hides when the permission is known and lacks CTO
        // rights, or when the sub-version is below 84. Example: null permission on sub-version 90
        // stays visible.
        if (UserSession.getInstance().getCurrentUser().userPermission != null
                && !UserSession.getInstance().getCurrentUser().userPermission.hasCtoRights
                || panelSubVersion < 84) {
            llRestartRouter.setVisibility(View.GONE);
        }

        llRestartRouter.setOnClickListener(view1 -> {
            if (mListener != null) {
                mListener.restartRouter();
            }
        });

        LinearLayout reportChannels = (LinearLayout) view.findViewById(R.id.llReportChannels);
        // Below sub-version 82 the row is hidden, but its click listener is still attached.
        if (panelSubVersion < 82) {
            reportChannels.setVisibility(View.GONE);
        }

        reportChannels.setOnClickListener(view12 -> {
            if (mListener != null) {
                mListener.loadReportChannels();
            }
        });

        LinearLayout emergencyPhones = (LinearLayout) view.findViewById(R.id.llEmergencyPhones);

        emergencyPhones.setOnClickListener(view4 -> {
            if (mListener != null) {
                mListener.loadEmergencyPhones();
            }
        });

        LinearLayout llPanelDisconnect = (LinearLayout) view.findViewById(R.id.llRstPnlConn);
        llPanelDisconnect.setOnClickListener(view3 -> {
            if (mListener != null) {
                mListener.resetPanel();
                // The spinner keeps running until the public stopAnim() is called.
                startAnim(aviPbReset);
            }
        });

        LinearLayout llUpdatePanelLocation = (LinearLayout) view.findViewById(R.id.llUpdatePanelLocation);
        llUpdatePanelLocation.setOnClickListener(view2 -> {
            if (mListener != null) {
                mListener.loadMap();
            }
        });

        LinearLayout llUsersManagment = (LinearLayout) view.findViewById(R.id.llPanelUsers);
        llUsersManagment.setOnClickListener(view13 -> {
            if (mListener != null) {
                mListener.loadPanelUsers();
            }
        });
        // The reset click above reads aviPbReset only when tapped, by which time it has been
        // assigned here.
        aviPbReset = (AVLoadingIndicatorView) view.findViewById(R.id.aviPbReset);
        chDisableSiren = (CheckBox) view.findViewById(R.id.checkboxDisableSiren);
        chDisableSiren.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Checking the box broadcasts the stop-siren action; unchecking only stores the
            // preference.
            if(isChecked){
                getMyActivity().sendBroadcast(new Intent(GatewayMobile.currentPackage + ".stop.siren"));
            }
            // Uses the same preference key that onViewCreated reads to restore the box.
            GlobalMethods.setBooleanInPreference(getMyActivity(), "disableSiren", isChecked);
        });
    }

    private void showInstallerAccess() {
        Resources res = getResources();
        if (getMyActivity() == null) return;

        if (UserSession.getInstance().getCurrentPanel() != null && UserSession.getInstance().getCurrentPanel().isInstallerAccess()) {
            // A result of -1 means the duration is unknown and shows the "unknown" text.
            long maintenanceTime = GlobalMethods.getDurationBetweenCurrent(UserSession.getInstance().getCurrentPanel().getMaintenanceUntil(), getMyActivity());
            if (maintenanceTime != -1) {
                // Example: 90061000 ms gives 1 day, then 3661000 leaves 1 hour, then 61000 leaves
                // 1 minute. Anything over 30 days shows "unlimited" instead.
                long days = maintenanceTime / 86400000;
                maintenanceTime %= 86400000;
                long hours = maintenanceTime / (60 * 60 * 1000);
                maintenanceTime %= (60 * 60 * 1000);
                long mins = maintenanceTime / (60 * 1000);

                if (days > 30) {
                    tvAccessManage.setText(R.string.unlimited_time);
                } else if (res != null) {
                    String time = res.getString(R.string.installer_access_expire, days + "", hours + "", mins + "");
                    tvAccessManage.setText(time);
                }
            } else {
                tvAccessManage.setText(R.string.unknown);
            }
            if (isLoadProcess)
                bTogAccessManage.setCheckedTogglePosition(1);
            tvAccessManage.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.green_on));
        } else {
            if (isLoadProcess)
                bTogAccessManage.setCheckedTogglePosition(0);
            tvAccessManage.setTextColor(ContextCompat.getColor(getMyActivity(), R.color.red));
            tvAccessManage.setText(R.string.no_access);
        }
        isLoadProcess = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getMyActivity()==null) return;
        // The change listener is already attached, so restoring true here also sends the
        // stop-siren broadcast and writes the preference again.
        chDisableSiren.setChecked(GlobalMethods.getBooleanInPreference(getMyActivity(),"disableSiren",false));
    }

    public void stopAnim() {
        stopAnim(aviPbReset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host's mode is set on each resume, after the load started in onStart.
        if(this.mListener!=null)this.mListener.setSysSettings();
    }

    class ControllerNetwork extends ImplementsMethods{

        /**
         * The progress state is cleared even when the screen is not redrawn; the redraw happens
         * only while isFragmentVisible is set.
         */
        @Override
        public void OnGetInstallerAccessComplete() {
            if (mListener != null) {
                mListener.toggleAvlPbState(false);
            }
            if (getMyActivity() == null) return;
            if (isFragmentVisible) {
                showInstallerAccess();
            }
        }

        @Override
        public void OnGetInstallerAccessFailed() {
            // Cleared first, so a later redraw does not move the toggle to a stale state.
            isLoadProcess = false;
            if (getMyActivity() == null) return;
            if (mListener != null) {
                mListener.toggleAvlPbState(false);
            }
            GlobalMethods.showShortTost(getMyActivity(), R.string.action_failed);
        }

        /**
         * Shows progress, then sends target 0 or 1 through the update thread, with this controller
         * receiving the callbacks.
         */
        void updateInstallerAccess(int target){
            if (getMyActivity() == null) return;
            if (mListener != null) {
                mListener.toggleAvlPbState(true);
            }

            new UpdateInstallerAccessThread(getMyActivity(), this, target).executeOnThreadPool();
        }

        void loadInstallerAccess(){
            if (getMyActivity() == null) return;
            if (mListener != null) {
                mListener.toggleAvlPbState(true);
            }
            // The flag is set before the thread starts, so its completion callback can set the
            // toggle position.
            isLoadProcess = true;
            new GetInstallerAccessThread(getMyActivity(), this).executeOnThreadPool();
        }
    }

    @Override
    public void refreshCurrentScreen() {

    }
}
