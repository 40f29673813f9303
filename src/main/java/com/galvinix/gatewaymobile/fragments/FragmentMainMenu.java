/*
 * Main menu screen whose rows each forward a tap to the host listener to open a section: profile,
 * notifications, troubles, diagnostics, GPS trackers, system settings or schedules. Taps are
 * ignored while no listener is attached, and each resume tells the listener to enter main-menu
 * mode.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;

public class FragmentMainMenu extends FragmentParent {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_main_menu, container, false);

        initialize(view);
        return view;
    }

    private void initialize(View view) {

        LinearLayout llProfile = (LinearLayout) view.findViewById(R.id.llProfile);
        llProfile.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.loadMyProfile();
            }
        });

        LinearLayout llNotifications = (LinearLayout) view.findViewById(R.id.llNotificationItem);
        llNotifications.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.loadNotifications();
            }
        });

        LinearLayout llTroubles = (LinearLayout) view.findViewById(R.id.llTroubles);
        llTroubles.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.loadTroubles();
            }
        });

        LinearLayout llPaneInfo = (LinearLayout) view.findViewById(R.id.llPaneInfo);
        llPaneInfo.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.loadDiagnostic();
            }
        });

        LinearLayout llGpsTrackers = (LinearLayout) view.findViewById(R.id.llGpsTrackers);
        // The GPS trackers row is wired only when the current user's permission object exists and
        // its isIpCamerasOptionAvailable flag is true; otherwise the row is removed from the
        // layout.
        if (UserSession.getInstance().getCurrentUser().userPermission != null
                && UserSession.getInstance().getCurrentUser().userPermission.isIpCamerasOptionAvailable) {
            llGpsTrackers.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.loadGpsTrackers();
                }
            });
        } else {
            llGpsTrackers.setVisibility(View.GONE);
        }

        LinearLayout llSysSettings = (LinearLayout) view.findViewById(R.id.llSysSettings);
        llSysSettings.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.loadSysSettings();
            }
        });

        LinearLayout llSchedules = (LinearLayout) view.findViewById(R.id.llSchedules);

        llSchedules.setOnClickListener(v->{
            if (mListener != null){
                mListener.loadSchedules();
            }
        });

    }

    @Override
    public void refreshCurrentScreen() {
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the menu from another screen puts the host back in
        // main-menu mode.
        if (mListener != null) {
            mListener.setMainMenuMode();
        }
    }

    @Override
    protected void getActionError() {

    }
}
