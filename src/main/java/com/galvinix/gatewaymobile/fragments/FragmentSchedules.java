/*
 * Lists the current panel's schedules and lets the user add, edit, delete and update them.
 * onCreate captures the panel id; with no panel (id 0) the fragment removes itself, and otherwise
 * it starts GetOutputsStatusThread, whose failure arrives in onGetStatusFailed. refreshContent
 * fetches schedules on onStart, on a swipe, and after each add, edit, delete or update, and passes
 * them to showData. Adding goes through a popup menu that opens CustomDialog in Area or Output
 * mode. Delete and update read the panel id from the session again instead of using panelId.
 */
package com.galvinix.gatewaymobile.fragments;

import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.GetOutputsStatusThread;
import com.galvinix.gatewaymobile.adapters.SchedulesAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.dialogs.CustomDialog;
import com.galvinix.gatewaymobile.interfaces.CallToSchedulesInterface;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse;
import com.galvinix.gatewaymobile.network.model.response.ScheduleData;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

import okhttp3.ResponseBody;

import org.jdeferred.Promise;

public class FragmentSchedules extends FragmentParent implements CallToSchedulesInterface {

    private SwipeRefreshLayout  mSwipeRefreshLayout;
    private ListView            lvList;
    private TextView            tvNoData;
    private SchedulesAdapter    adapter;
    /**
     * Holds 0 when there is no current panel; refreshContent always queries with this value.
     */
    private int                 panelId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PanelModel panel = UserSession.getInstance().getCurrentPanel();
        panelId = (panel != null) ? panel.getId() : 0;
        // The return skips the outputs-status request once removal has been asked for.
        if (panelId == 0) {
            removeFragment(this);
            return;
        }
        new GetOutputsStatusThread(getMyActivity(), this).executeOnThreadPool();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedules, container, false);

        lvList = (ListView) view.findViewById(R.id.lvList);
        tvNoData = (TextView) view.findViewById(R.id.tvNoData);

        FloatingActionButton btnAdd = (FloatingActionButton) view.findViewById(R.id.fbAdd);
        btnAdd.setOnClickListener(view1 -> openAddScheduleMenu(view1));

        mSwipeRefreshLayout = view.findViewById(R.id.mSwipeRefreshLayout);
        // The refresh indicator cycles through these three colours while loading.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.redState, R.color.my_app_color, R.color.greenState);
        mSwipeRefreshLayout.setOnRefreshListener(() -> refreshContent());

        return view;
    }

    private void openAddScheduleMenu(View view) {
        if (getMyActivity() == null) return;
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getMyActivity(), R.style.PopupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, view);

        MenuInflater inflater = new MenuInflater(getMyActivity());
        inflater.inflate(R.menu.popup_config_add_schedule, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            // Without a listener no item is treated as handled.
            if (mListener == null) {
                return false;
            }

            switch (item.getItemId()) {
                case R.id.action_schedule_area:
                    CustomDialog.getInstance().showAddScheduleDialog(ScheduleData.ActionType.Area, getActivity(), null, FragmentSchedules.this);
                    return true;

                case R.id.action_schedule_output:
                    PanelModel panel = UserSession.getInstance().getCurrentPanel();

                    // Output schedules are blocked only when a panel exists and has no outputs;
                    // with no panel the dialog still opens.
                    if (panel != null && (panel.getOutputs() == null || panel.getOutputs().isEmpty())) {
                        String noOutputs = getMyActivity().getString(R.string.no_outputs_connected);
                        Toast.makeText(getMyActivity(), noOutputs, Toast.LENGTH_SHORT).show();
                    } else {
                        CustomDialog.getInstance().showAddScheduleDialog(ScheduleData.ActionType.Output, getActivity(), null, FragmentSchedules.this);
                    }
                    return true;

                default:
                    return false;
            }
        });

        popup.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListener != null) {
            mListener.setSchedulesMode();
        }
        refreshContent();
    }

    private void refreshContent() {
        Promise<PaginatedResponse<ScheduleData>, Throwable, Void> promise = NetworkManager.promise( NetworkManager.get().getAreasApi().getSchedules(panelId));
        // always clears the swipe indicator on success and on failure. A failed fetch shows no
        // message and leaves the list unchanged.
        promise.done(response -> showData(response.getResults()))
                .always((state, message, err) -> mSwipeRefreshLayout.setRefreshing(false));
    }

    private void showData(List<ScheduleData> schedules) {
        // When the list is null or the fragment is detached, the adapter is left alone, but the
        // placeholder below is still updated.
        if (schedules != null && getActivity() != null) {
            if (adapter == null) {
                adapter = new SchedulesAdapter(getActivity(), schedules, this);
            } else {
                adapter.setData(schedules);
            }
            // The adapter is set on every call, including when it is reused with new data.
            lvList.setAdapter(adapter);
        }

        // Example: null or an empty list shows "no data", and two schedules hide it with GONE.
        tvNoData.setVisibility((schedules == null || schedules.isEmpty()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void editSchedule(ScheduleData scheduleData) {
        // The schedule's own action type picks the dialog mode, so an output schedule reopens in
        // Output mode.
        CustomDialog.getInstance().showAddScheduleDialog(scheduleData.action.getType(), getActivity(), scheduleData, this);
    }

    @Override
    public void addOrEditScheduleDone(ScheduleData data) {
        // The dialog's result is not used; the list is fetched again from the server.
        refreshContent();
    }

    @Override
    public void deleteSchedule(ScheduleData scheduleData) {
        // Success reloads the list; failure only shows a toast and leaves the row in place.
        Promise<ResponseBody, Throwable, Void> promise = NetworkManager.promise( NetworkManager.get().getAreasApi().deleteSchedule(UserSession.getInstance().getCurrentPanel().getId(), scheduleData.id));
        promise.done(result -> refreshContent())
                .fail(error -> {
                    String errorAction = getMyActivity().getString(R.string.delete_schedule_failed);
                    Toast.makeText(getMyActivity(), errorAction, Toast.LENGTH_SHORT).show();
                });
    }

    @Override
    public void updateSchedule(ScheduleData scheduleData) {
        Promise<ScheduleData, Throwable, Void> promise = NetworkManager.promise( NetworkManager.get().getAreasApi().updateSchedule(UserSession.getInstance().getCurrentPanel().getId(), scheduleData.id, scheduleData));
        // On failure the list is reloaded as well, so it shows what the server holds rather than
        // the rejected edit.
        promise.done(result -> refreshContent())
                .fail(error -> {
                    String errorAction = getMyActivity().getString(R.string.update_schedule_failed);
                    Toast.makeText(getMyActivity(), errorAction, Toast.LENGTH_SHORT).show();
                    refreshContent();
                });
    }

    @Override
    public void onGetStatusFailed() {
        // The parent's handling runs first, then this screen adds its own toast.
        super.onGetStatusFailed();
        String errorAction = getMyActivity().getString(R.string.get_outputs_failed);
        Toast.makeText(getMyActivity(), errorAction, Toast.LENGTH_SHORT).show();
    }
}
