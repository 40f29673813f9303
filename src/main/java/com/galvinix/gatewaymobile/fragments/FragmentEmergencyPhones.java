/*
 * Lists the emergency phones of the session's current panel and lets the user refresh, edit or
 * delete them. Loading always goes through EmergencyPhonesThread with this fragment as its
 * CallToEmergencyPhonesInterface callback. The thread is started from onStart, from a
 * swipe-to-refresh gesture and after an edit finishes. The completion callback stops the refresh
 * spinner and hands the panel's list to EmergencyPhonesAdapter, while edit and delete open
 * CustomDialog dialogs that take this fragment as their callback.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.EmergencyPhonesThread;
import com.galvinix.gatewaymobile.adapters.EmergencyPhonesAdapter;
import com.galvinix.gatewaymobile.classes.EmergencyPhone;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToEmergencyPhonesInterface;
import com.galvinix.gatewaymobile.network.model.response.EmergencyPhones;

import java.util.ArrayList;
import java.util.List;

public class FragmentEmergencyPhones extends FragmentParent implements CallToEmergencyPhonesInterface {

    // =============================> Class fields.
    private ListView lvEmergencyPhones;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Null until the first load that returns at least one phone; after that the same adapter is
     * reused and only its items are replaced.
     */
    private EmergencyPhonesAdapter emergencyPhonesAdapter;

    /*
       =========================================> Overridden methods <=========================================
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_emergency_phones, container, false);

        initialize(view);

        return view;
    }
    
    @Override
    public void onStart() {
        super.onStart();

        // Without an attached activity there is no context for the thread, so nothing loads.
        if (getActivity() == null) return;

        // The first load runs only when mListener is set; if it is null, the list stays empty
        // until the user swipes to refresh.
        if (mListener != null) {
            mListener.setEmergencyPhonesMode();

            // Load the content of the screen.
            new EmergencyPhonesThread(getActivity(), FragmentEmergencyPhones.this, 1).executeOnThreadPool();
        }
    }

    /*
       =========================================> Class methods <=========================================
    */

    /**
     * Initialize the necessary components for the screen.
     *
     * @param view pass                <p><b>View</b></p>
     * root view of the screen to interact with
     * components.
     */
    private void initialize(View view) {

        lvEmergencyPhones = view.findViewById(R.id.lvEmergencyPhones);
        swipeRefresh = view.findViewById(R.id.swipeRefLEmergencyPhones);

        // The pull gesture starts the same load as onStart; its spinner is stopped in both the
        // complete and the failed callback.
        swipeRefresh.setOnRefreshListener(() -> new EmergencyPhonesThread(getActivity(), FragmentEmergencyPhones.this, 1).executeOnThreadPool());
    }

    /**
     * Refresh screen content.
     */
    private void refreshContent() {
        new EmergencyPhonesThread(getActivity(), FragmentEmergencyPhones.this, 1).executeOnThreadPool();
    }

    /*
       =========================================> CallToEmergencyPhonesInterface's overrides <=========================================
    */
    @Override
    public void onGetEmergencyPhonesComplete() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        showEmergencyPhones();
    }

    @Override
    public void onGetEmergencyPhonesFailed() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        // The toast needs a context, so a detached fragment only stops the spinner.
        if(getActivity() == null) return;

        GlobalMethods.showShortTost(getActivity(), R.string.action_error);
    }

    /**
     * Show the emergency phones, creating the adapter on first use.
     */
    private void showEmergencyPhones() {
        // ===> Check if context is not null, and unit is defined.
        if (getActivity() == null || UserSession.getInstance().getCurrentPanel() == null) {
            return;
        }

        // The adapter receives this list object itself, not a copy.
        ArrayList<EmergencyPhone> emergencyPhones = UserSession.getInstance().getCurrentPanel().getEmergencyPhones();

        if(emergencyPhones == null) return;

        int size = emergencyPhones.size();
        Log.d("showEmergencyPhones", "size:" + size);

        // An empty list creates no adapter, but an existing adapter is updated so old rows are cleared.
        if (size > 0 || emergencyPhonesAdapter != null) {
            // Example: with no adapter yet and 3 phones, the adapter is built and attached; on a
            // later load with 2 phones, the same adapter gets the new list and redraws.
            if (emergencyPhonesAdapter == null) {
                emergencyPhonesAdapter = new EmergencyPhonesAdapter(getActivity(),
                        R.layout.row_emergency_phone,
                        emergencyPhones,
                        this);

                lvEmergencyPhones.setAdapter(emergencyPhonesAdapter);
            } else {
                emergencyPhonesAdapter.setItems(emergencyPhones);
                emergencyPhonesAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void openEditDialog(EmergencyPhone currentPhone, List<EmergencyPhone> emergencyPhones) {
        // The dialog gets the tapped phone, the full list and this fragment as its callback.
        CustomDialog.getInstance().editEmergencyPhonesDialog(getActivity(), FragmentEmergencyPhones.this,  currentPhone, emergencyPhones);
    }

    @Override
    public void editEmergencyPhoneDone(EmergencyPhones emergencyPhones) {
        // The EmergencyPhones argument is not used; the whole list is reloaded through the thread
        // instead.
        refreshContent();
    }

    @Override
    public void deleteEmergencyPhone(EmergencyPhone currentPhone, List<EmergencyPhone> emergencyPhones) {
        CustomDialog.getInstance().deleteEmergencyPhones(getActivity(), FragmentEmergencyPhones.this,  currentPhone, emergencyPhones);
    }

    @Override
    protected void getActionError() {
    }

    @Override
    public void refreshCurrentScreen() {
    }
}
