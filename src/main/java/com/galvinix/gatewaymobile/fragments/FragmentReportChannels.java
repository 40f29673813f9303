/*
 * Shows the current panel's report channels in a list and lets the user edit one. Loading goes
 * through ReportChannelsThread, which is started from onStart, from a pull-to-refresh swipe and
 * from refreshContent after an edit. The thread reports back through onGetReportChannelsComplete
 * or onGetReportChannelsFailed. The complete path does not take the list from the callback; it
 * reads it from the panel held by UserSession. openEditDialog hands a channel to CustomDialog with
 * this fragment as callback. updateReportChannel asks for a user code, sends the change through
 * NetworkManager, and reloads the list whether the request succeeds or fails.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.ReportChannelsThread;
import com.galvinix.gatewaymobile.adapters.ReportChannelsAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.dialogs.UserCodeDialog;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToReportChannelsInterface;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.ReportChannel;

import java.util.ArrayList;

import org.jdeferred.Promise;

public class FragmentReportChannels extends FragmentParent implements CallToReportChannelsInterface {

    private ListView                  lvReportChannels;
    private TextView                  tvReportChannels;
    private SwipeRefreshLayout        swipeRefresh;
    /**
     * Created on the first load that returns at least one channel, then reused so later loads only
     * swap its items.
     */
    private ReportChannelsAdapter     reportChannelsAdapter;

    public FragmentReportChannels() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_channels, container, false);
        initialize(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getActivity() == null) {
            return;
        }
        // No load starts while no listener is attached, so the list stays as it was until a swipe
        // or an edit triggers one.
        if (mListener != null) {
            mListener.setReportChannelsMode();
            new ReportChannelsThread(getMyActivity(), this, 1).executeOnThreadPool();
        }
    }

    private void initialize(View view) {
        lvReportChannels = (ListView) view.findViewById(R.id.lvReportChannels);
        tvReportChannels = (TextView) view.findViewById(R.id.tvNoVoiceSmsNumbers);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefLReportChannels);
        // A swipe runs the same load as onStart; the refresh indicator is turned off in
        // onGetReportChannelsComplete and onGetReportChannelsFailed.
        swipeRefresh.setOnRefreshListener(() -> new ReportChannelsThread(getMyActivity(), FragmentReportChannels.this, 1).executeOnThreadPool());
    }

    /**
     * Runs the same load as onStart and the swipe listener, and is used once an edit finishes.
     */
    private void refreshContent() {
        new ReportChannelsThread(getMyActivity(), FragmentReportChannels.this, 1).executeOnThreadPool();
    }

    @Override
    protected void getActionError() {

    }

    @Override
    public void onGetReportChannelsComplete() {
        // swipeRefresh is only set once onCreateView has run, so the callback checks it before
        // clearing the indicator.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        showReportChannels();
    }

    @Override
    public void onGetReportChannelsFailed() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
        // The indicator is cleared before this check, so it stops even when the fragment is no
        // longer attached.
        if(getActivity() == null) return;
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
    }

    private void showReportChannels() {
        if(getActivity() == null) return;

        // With no current panel the list and placeholder are left untouched.
        if (UserSession.getInstance().getCurrentPanel() == null) {
            return;
        }
        ArrayList<ReportChannel> channels = UserSession.getInstance().getCurrentPanel().getReportChannelsList();

        // Example: a size of 0 shows the placeholder and empties an existing adapter, while with
        // no adapter the ListView already has no rows. A first load of 3 creates the adapter and
        // hides the placeholder. A later load of 3 only replaces the adapter's items.
        int size = channels.size();
        // An empty list reveals the placeholder text and clears any rows the adapter holds.
        if( size == 0) tvReportChannels.setVisibility(View.VISIBLE);
        if (size == 0 && reportChannelsAdapter != null) {
            reportChannelsAdapter.setItems(channels);
            reportChannelsAdapter.notifyDataSetChanged();
        }
        Log.d("showReportChannels", "size:" + size);
        if (size > 0) {
            tvReportChannels.setVisibility(View.INVISIBLE);
       if(reportChannelsAdapter == null)
       {
           reportChannelsAdapter = new ReportChannelsAdapter(getMyActivity(), R.layout.row_report_channel , channels, this);
           lvReportChannels.setAdapter(reportChannelsAdapter);
       }else
        {
            reportChannelsAdapter.setItems(channels);
            reportChannelsAdapter.notifyDataSetChanged();
        }
        }



    }

    @Override
    public void openEditDialog(ReportChannel reportChannel) {
        CustomDialog.getInstance().editReportChannelDialog(getMyActivity(),  FragmentReportChannels.this, reportChannel);
    }

    @Override
    public void updateReportChannel(ReportChannel channel) {
        // A null channel or a detached fragment ends the call before the code dialog opens.
        if(getActivity() == null || channel == null) return;

        // The first lambda accepts any non-null code; the second runs the request with that code.
        new UserCodeDialog(getActivity(), code -> {
            return (code != null);
        }, code -> {
            Promise<ReportChannel, Throwable, Void> promise = NetworkManager.promise(NetworkManager.get()
                    .getPhoneNumbersApi().updateReportChannel(code, UserSession.getInstance().getCurrentPanel().getId(), channel.getId(), channel));
            promise.done(this::editReportChannelDone)
                    .fail(error -> {
                        Log.e("updateReportChannel", "Failed to edit Report channel", error);
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), getActivity().getString(R.string.edit_report_channel_failed), Toast.LENGTH_SHORT).show();
                        // After a failed edit the list is still reloaded, so the rows show the
                        // server's data rather than the unsent local change.
                        editReportChannelDone(channel);
                    });
            return null;
        }).show();
    }

    @Override
    public void editReportChannelDone(ReportChannel data) {
        // The returned channel is not used; the whole list is fetched again.
        refreshContent();
    }

    @Override
    public void refreshCurrentScreen() {

    }
}
