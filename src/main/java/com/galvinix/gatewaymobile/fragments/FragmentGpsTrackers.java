/*
 * Lists the GPS trackers of the current panel and lets the user edit one. onStart and
 * pull-to-refresh fetch the list by the panel's MAC through NetworkManager's promise wrapper. A
 * successful fetch goes to showData, which creates one adapter and reuses it afterwards, and every
 * outcome stops the refresh spinner. When the edit dialog reports completion, the whole list is
 * fetched again.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.adapters.GpsTrackersAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.interfaces.CallToGpsTrackerInterface;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.GpsTracker;

import java.util.List;

import org.jdeferred.Promise;

public class FragmentGpsTrackers extends FragmentParent implements CallToGpsTrackerInterface {
  private ListView lvGpsTrackers;
  private TextView tvNoData;
  private SwipeRefreshLayout swipeRefresh;
  private GpsTrackersAdapter gpsTrackersAdapter;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View contentView = inflater.inflate(R.layout.fragment_gps_trackers, container, false);
    initialize(contentView);
    return contentView;
  }

  @Override
  public void onStart() {
    super.onStart();
    if (getActivity() == null)
      return;
    // Without mListener nothing loads, not even the first fetch.
    if (mListener != null) {
      mListener.setGpsTrackersMode();
      refreshContent();
    }
  }

  private void initialize(final View view) {
    lvGpsTrackers = (ListView) view.findViewById(R.id.lvGpsTrackers);
    tvNoData = (TextView) view.findViewById(R.id.tvNoGpsTrackers);
    swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefLGpsTrackers);
    swipeRefresh.setColorSchemeResources(R.color.redState, R.color.my_app_color, R.color.greenState);
    swipeRefresh.setOnRefreshListener(() -> refreshContent());
  }

    private void refreshContent() {
        // Reads the current panel's MAC, so a current panel must exist whenever this runs.
        String panelMac = UserSession.getInstance().getCurrentPanel().getMac();
        NetworkManager.promise(NetworkManager.get()
                .getGpsTrackersAPI()
                .getGpsTrackers(panelMac))
                .done(response -> {
                    showData(response.getResults());
                })
                .always((state, resolved, rejected) -> {
                // Runs for both outcomes; a rejected call keeps the old rows and shows the
                // empty-state text.
                swipeRefresh.setRefreshing(false);
                // on success showData already set the empty-state visibility
                if (state != Promise.State.RESOLVED) {
                    tvNoData.setVisibility(View.VISIBLE);
                }
            }
        );
    }

  private void showData(List<GpsTracker> entries) {
    if (entries != null && getActivity() != null) {
      if (this.gpsTrackersAdapter == null) {
        this.gpsTrackersAdapter = new GpsTrackersAdapter(getActivity(), R.layout.row_gps_tracker, entries, mListener, this);
        lvGpsTrackers.setAdapter(gpsTrackersAdapter);
      } else {
        // The adapter outlives the view, so it is reattached to a ListView inflated by a later
        // onCreateView before its items are replaced.
        lvGpsTrackers.setAdapter(this.gpsTrackersAdapter);
        this.gpsTrackersAdapter.setTrackerItems(entries);
        this.gpsTrackersAdapter.notifyDataSetChanged();
      }
    }
    // Null or empty results show the empty-state text; this line runs even when the fragment has
    // no activity and the adapter was left alone.
    tvNoData.setVisibility(entries == null || entries.isEmpty() ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onGetStatusFailed() {
    super.onGetStatusFailed();
    String msg = getMyActivity().getString(R.string.get_trackers_failed);
    Toast.makeText(getMyActivity(), msg, Toast.LENGTH_SHORT).show();
  }

  @Override
  public void editGpsTracker(GpsTracker gpsTracker) {
      // Passes this fragment so the dialog can report back through editGpsTrackerDone.
      CustomDialog.getInstance().showEditGpsTrackerDialog(getActivity(), gpsTracker, this);
  }

  @Override
  public void editGpsTrackerDone(GpsTracker gpsTracker) {
    // Reloads the whole list from the server instead of updating only the edited row.
    refreshContent();
  }
}
