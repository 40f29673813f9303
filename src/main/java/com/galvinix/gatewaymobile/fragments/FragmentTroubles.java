/*
 * Shows the trouble list of the session's current panel and lets the user reset it, with the work
 * done on background threads. Start, swipe-to-refresh, refreshCurrentScreen and
 * onReconnectedComplete all go through loadTroubles, which turns on the listener's progress
 * indicator and starts LoadTroublesThread with this fragment as callback. The reset button
 * disables itself, shows a white spinner and starts ResetAndGetTroublesThread.
 * onLoadTroublesComplete and onLoadTroublesFailed undo all of these busy states. On success the
 * rows are rebuilt from UserSession's current panel, not from the array passed in.
 */
package com.galvinix.gatewaymobile.fragments;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.LoadTroublesThread;
import com.galvinix.gatewaymobile.Thread.ResetAndGetTroublesThread;
import com.galvinix.gatewaymobile.adapters.TroubleSysAdapter;
import com.galvinix.gatewaymobile.classes.TotalTrouble;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;

import java.util.ArrayList;

public class FragmentTroubles extends FragmentParent {

    /**
     * btnReset and pbReset change together: the button is disabled and the spinner visible while a
     * reset runs, and both callbacks restore them.
     */
    private Button btnReset;
    private ListView lvTroubles;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar pbReset;

    public FragmentTroubles() {
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_troubles, container, false);

        RelativeLayout resetContainer = (RelativeLayout) view.findViewById(R.id.rrResetContainer);
        lvTroubles = (ListView) view.findViewById(R.id.lvTroubles);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        // The spinner comes from its own layout; container is passed only so inflation can build
        // layout params, and attachToRoot is false so it can be added to resetContainer
        // afterwards.
        View progressbarView = inflater.inflate(R.layout.custom_progressbar, container, false);
        pbReset = (ProgressBar) progressbarView.findViewById(R.id.pbCustom);
        // RelativeLayout params are needed because the spinner's parent is resetContainer;
        // CENTER_VERTICAL centres it vertically within that container.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        pbReset.setLayoutParams(params);
        // SRC_IN keeps the drawable's shape and replaces its colour with white.
        pbReset.getIndeterminateDrawable().setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);

        swipeRefresh.setOnRefreshListener(this::loadTroubles);
        resetContainer.addView(pbReset);

        btnReset = (Button) view.findViewById(R.id.btnReset);

        btnReset.setOnClickListener(o -> {
            // Without an activity no thread is started, so the button stays enabled and the
            // spinner stays hidden.
            if (getMyActivity() == null) return;

            btnReset.setEnabled(false);
            pbReset.setVisibility(View.VISIBLE);
            new ResetAndGetTroublesThread(getMyActivity(), this).executeOnThreadPool();
        });

        return view;
    }

    @Override
    public void refreshCurrentScreen() {
        loadTroubles();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Trouble mode and the first load happen only when a listener is attached; otherwise
        // nothing is loaded on start.
        if (mListener != null) {
            mListener.setTroubleMode();
            loadTroubles();
        }
    }

    private void loadTroubles() {
        // The listener's progress indicator is switched on before the thread starts; both
        // callbacks switch it off again.
        if (mListener == null || getMyActivity() == null) return;
        mListener.toggleAvlPbState(true);
        new LoadTroublesThread(getMyActivity(), this).executeOnThreadPool();
    }

    public void updateTroubles() {

        // The list of the current panel always replaces the adapter. A null or empty list clears
        // the rows already shown.
        if (getMyActivity() != null && UserSession.getInstance().getCurrentPanel() != null) {
            // The panel's list is read here rather than taken from the callback's array, so the
            // screen always matches the session.
            ArrayList<TotalTrouble> troubles = UserSession.getInstance().getCurrentPanel().getTotalTroubles();

            // A null list becomes an empty one, so the adapter always gets a list to copy.
            TroubleSysAdapter adapter = new TroubleSysAdapter(getMyActivity(), createTotalTroublesDeliver(troubles != null ? troubles : new ArrayList<TotalTrouble>()), R.layout.row_troubles);

            lvTroubles.setAdapter(adapter);
        }
    }

    /**
     * Makes a shallow copy: for 3 troubles it returns a new list holding the same 3 objects, so
     * later adds or removals on the panel's list do not change the adapter's rows.
     */
    private ArrayList<TotalTrouble> createTotalTroublesDeliver(ArrayList<TotalTrouble> totalTroubles) {
        ArrayList<TotalTrouble> deliver = new ArrayList<>();
        deliver.addAll(totalTroubles);
        return deliver;
    }

    //---onLoadTroublesFailed---------------------------------------------------------------------

    @Override
    public void onLoadTroublesFailed() {
        // Returns before any reset when the listener or activity is gone; otherwise every busy
        // state is cleared and the action_error toast is shown.
        if (mListener == null || getMyActivity() == null) return;
        mListener.toggleAvlPbState(false);
        pbReset.setVisibility(View.GONE);
        btnReset.setEnabled(true);
        if (getMyActivity() != null) GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.action_error));
        swipeRefresh.setRefreshing(false);
    }

    //---onLoadTroublesComplete-------------------------------------------------------------------

    @Override
    public void onLoadTroublesComplete(ArrayList arr) {
        if (mListener == null || getMyActivity() == null) return;
        // Success clears the same states as failure and also hides the listener's reconnect
        // progress before redrawing the list.
        swipeRefresh.setRefreshing(false);
        mListener.toggleAvlPbState(false);
        pbReset.setVisibility(View.GONE);
        btnReset.setEnabled(true);
        mListener.hideReconnectProgress();
        updateTroubles();
    }

    @Override
    protected void getActionError() {
        // Shows the same action_error toast as a failed load, without touching the progress
        // states.
        if (getMyActivity() == null) return;
        GlobalMethods.showShortTost(getMyActivity(), getMyActivity().getResources().getString(R.string.action_error));
    }

    @Override
    protected void refreshSession() {
        if (mListener != null) mListener.refreshSession();
    }

    @Override
    public void onReconnectedComplete() {
        // After a reconnection the list is reloaded, so rows fetched before the connection dropped
        // are replaced.
        loadTroubles();
    }
}
