/*
 * Shows the current panel's zones in a pull-to-refresh list and lets rows request a bypass. Each
 * onStart puts the host in zone mode, loads status on a background GetZonesStatusThread and
 * registers a receiver so that a refreshZones broadcast reloads it. onStop unregisters that
 * receiver and drops the adapter. Results come back through onGetStatusComplete, which reads the
 * zones from UserSession and either builds the adapter or refreshes its data. Bypass requests run
 * BypassWithGetStatusThread, and failures come back through onBypassFailed.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.GatewayMobile;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.BypassWithGetStatusThread;
import com.galvinix.gatewaymobile.Thread.GetZonesStatusThread;
import com.galvinix.gatewaymobile.adapters.ZonesAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToZoneInterface;
import com.galvinix.gatewaymobile.models.ZoneModel;

import java.util.ArrayList;

public class FragmentZone extends FragmentParent implements CallToZoneInterface {
    private ListView lvZonesList;
    /**
     * Null until the first load with zones after each onStart; whether it is null decides if a
     * result builds a new adapter or updates the existing one.
     */
    private ZonesAdapter zonesAdapter = null;

    private SwipeRefreshLayout mSwipeZonesRefreshLayout;
    /**
     * Page index from the fragment arguments, passed on to the adapter; it stays 0 when the
     * argument is missing or -1.
     */
    private int currentPage;
    private BroadcastReceiver receiver;
    private TextView tvNoZones;

    public FragmentZone() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_zone, container, false);
        lvZonesList = rootView.findViewById(R.id.lvZonesList);
        mSwipeZonesRefreshLayout = rootView.findViewById(R.id.mSwipeZonesRefreshLayout);
        tvNoZones = rootView.findViewById(R.id.tvNoZones);
        mSwipeZonesRefreshLayout.setColorSchemeResources(R.color.redState, R.color.my_app_color, R.color.greenState);
        // Pull-to-refresh runs the same load as onStart; both result callbacks stop the spinner.
        mSwipeZonesRefreshLayout.setOnRefreshListener(() -> loadZonesStatus());

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            int tempPage = bundle.getInt("currentPage", -1);
            // -1 is the default for a missing key, so only a real page number overwrites
            // currentPage.
            if (tempPage != -1) {
                currentPage = bundle.getInt("currentPage", -1);
            }

        }

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListener != null) {
            mListener.setZoneMode();
        }

        loadZonesStatus();

        // A new receiver is built on every onStart to match the unregister in onStop, so each
        // start/stop cycle registers one receiver.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if ((GatewayMobile.currentPackage + ".refreshZones").equals(action)) {
                    loadZonesStatus();
                }
            }
        };

        IntentFilter itFilter = new IntentFilter(GatewayMobile.currentPackage + ".refreshZones");
        // Registered on the application object, the same object onStop unregisters it from.
        GlobalMethods.registerAppReceiver(GatewayMobile.getInstance(), receiver, itFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dropping the adapter makes the next load with zones build a fresh one from the current
        // panel's zones.
        zonesAdapter = null;
        GatewayMobile.getInstance().unregisterReceiver(receiver);
    }


    private void loadZonesStatus() {
        // Shows the host's progress indicator; onGetStatusComplete and onGetStatusFailed both hide
        // it.
        if (mListener != null)
            mListener.toggleAvlPbState(true);
        //get zones status and check the bypass
        new GetZonesStatusThread(getActivity(), this).executeOnThreadPool();
    }


    @Override
    public void setBypass(ZoneModel zone) {
        // Runs the bypass off the UI thread with this fragment as callback.
        BypassWithGetStatusThread getStatusThread = new BypassWithGetStatusThread(getActivity(), this, zone);
        getStatusThread.executeOnThreadPool();
    }

    @Override
    public void refreshCurrentScreen() {
    }

    @Override
    public void onGetStatusComplete(final ArrayList prmeters) {
        if (mSwipeZonesRefreshLayout != null)
            mSwipeZonesRefreshLayout.setRefreshing(false);
        // The pull spinner is stopped before this check, so it stops even when the listener or
        // activity is gone.
        if (mListener == null || getMyActivity() == null)
            return;
        mListener.toggleAvlPbState(false);
        if (prmeters != null && prmeters.size() > 0) {
            // A result whose first element is not a ZoneModel is ignored. The zones shown are read
            // from UserSession, not from this list.
            if (!(prmeters.get(0) instanceof ZoneModel))
                return;
            // Clears the static bypass-in-progress flag once fresh status arrives.
            ZoneModel.isChangeBypassInProcess = false;
            ArrayList<ZoneModel> tempZones = UserSession.getInstance().getCurrentPanel().getZones();
            // There are three outcomes. No adapter with zones present builds an adapter. An
            // existing adapter with zones present gets a fresh copy and redraws. No zones at all,
            // null or empty, shows the empty message and leaves any existing rows as they are.
            if (zonesAdapter == null && tempZones != null && tempZones.size() > 0) {
                tvNoZones.setVisibility(View.GONE);
                zonesAdapter = new ZonesAdapter(getMyActivity(), R.layout.row_zone, createZonesToDeliver(tempZones), mListener, currentPage, this);
                lvZonesList.setAdapter(zonesAdapter);
            } else {
                if (tempZones != null && tempZones.size() > 0) {
                    tvNoZones.setVisibility(View.GONE);
                    zonesAdapter.setZones(createZonesToDeliver(tempZones));
                    zonesAdapter.notifyDataSetChanged();
                } else
                    tvNoZones.setVisibility(View.VISIBLE);

            }
        }
    }

    @Override
    public void onGetStatusFailed() {
        // A failed load only stops the indicators; the list keeps its last contents.
        if (mSwipeZonesRefreshLayout != null)
            mSwipeZonesRefreshLayout.setRefreshing(false);
        if (mListener != null)
            mListener.toggleAvlPbState(false);
    }

    @Override
    public void onBypassFailed(ArrayList param) {
        GlobalMethods.showShortTost(getActivity(), R.string.bypass_error);
        // Redraws the rows from their current models after the failure.
        if (zonesAdapter != null)
            zonesAdapter.notifyDataSetChanged();
    }

    private ArrayList<ZoneModel> createZonesToDeliver(ArrayList<ZoneModel> tempZones) {

        // Copies the zones into a new list, so the adapter does not hold the session's own list.
        ArrayList<ZoneModel> deliverLists = new ArrayList<>();
        for (ZoneModel tempZone : tempZones) {
            deliverLists.add(tempZone);
        }

        return deliverLists;

    }

    @Override
    protected void getActionError() {

    }

}
