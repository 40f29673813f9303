/*
 * Shows the current panel's devices in a pull-to-refresh list and lets zones be bypassed and
 * outputs toggled from that list. Each start and each swipe fetches the panel's devices. The fetch
 * copies the device groups, builds pendant and access-tag entries from the returned users, and
 * rebuilds the adapter's items in a fixed order. A state switch sent back from the adapter posts
 * one request for that zone or output, then fetches the whole list again so the row shows the
 * panel's reply. The host listener's progress indicator is shown before each request and hidden in
 * both its success and failure callbacks.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.adapters.DevicesAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToDevicesInterface;
import com.galvinix.gatewaymobile.interfaces.OnDeviceItemClickListener;
import com.galvinix.gatewaymobile.models.AccessTagModel;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.PanelModel;
import com.galvinix.gatewaymobile.models.PendantModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.request.BypassRequest;
import com.galvinix.gatewaymobile.network.model.request.ToggleOutputRequest;
import com.galvinix.gatewaymobile.network.model.response.BaseDevice;
import com.galvinix.gatewaymobile.network.model.response.Devices;
import com.galvinix.gatewaymobile.network.model.response.InternalUser;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter is given this fragment as its CallToDevicesInterface, so rows call back into
 * switchDeviceState and showDeviceDetails.
 */
public class FragmentDevices extends FragmentParent implements CallToDevicesInterface {

    private static final String TAG = "FragmentDevices";
    private BroadcastReceiver receiver;// not used

    private TextView tvNoDevices;
    private DevicesAdapter devicesAdapter = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvDevices;
    /**
     * These three values are set once in onCreate from the current panel and passed to every
     * adapter built here.
     */
    private boolean isPanelVerStartsWithOne;
    private int panelSubVersion;
    private int panelId;
    /**
     * Created once in onCreate, then cleared and refilled on every load, so the same list objects
     * live across refreshes.
     */
    private ArrayList<PendantModel> pendants;
    private ArrayList<InternalUser> users;
    /**
     * Holds only the device groups of the last response; users are kept in their own field.
     */
    private Devices devices;
    private ArrayList<AccessTagModel> accessTags;
    private ArrayList<AreaModel> areas;// not used

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A panelId of 0 stands for no current panel, and panelId is the id used in every API path
        // in this class.
        panelId = UserSession.getInstance().getCurrentPanel() != null ? UserSession.getInstance().getCurrentPanel().getId() : 0;
        if (panelId == 0) { //There is no current panel
            removeFragment(this);
        }
        PanelModel panelModel = UserSession.getInstance().getCurrentPanel();
        // Computed here because the adapter constructor in setUpRecyclerView and showData needs
        // both values.
        panelSubVersion = GlobalMethods.getPanelSubVersion(panelModel);
        isPanelVerStartsWithOne = GlobalMethods.isPanelVerStartWithOne(panelModel);
        pendants = new ArrayList<>();
        accessTags = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_devices, container, false);

        rvDevices = (RecyclerView) rootView.findViewById(R.id.rvDevices);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeDevicesRefreshLayout);
        tvNoDevices = (TextView) rootView.findViewById(R.id.tvNoDevices);

        swipeRefreshLayout.setColorSchemeResources(R.color.redState, R.color.my_app_color, R.color.greenState);
        // The swipe spinner is stopped right after the request starts, not when it ends; the
        // listener's indicator covers the wait.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            loadDevices();
            swipeRefreshLayout.setRefreshing(false);
        });

        setUpRecyclerView();
        return rootView;
    }

    private void setUpRecyclerView(){
        devicesAdapter = new DevicesAdapter(getActivity(),this, panelSubVersion, isPanelVerStartsWithOne, new OnDeviceItemClickListener() {
            @Override
            public void onItemClick(BaseDevice item) {
                processClickItem(item);
            }
        });

        rvDevices.setAdapter(devicesAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        // The divider follows the layout manager's orientation, which is vertical for the default
        // LinearLayoutManager.
        DividerItemDecoration itemDecorator = new DividerItemDecoration(rvDevices.getContext(), mLayoutManager.getOrientation());
        rvDevices.addItemDecoration(itemDecorator);
        rvDevices.setLayoutManager(mLayoutManager);
    }

    @Override
    protected void getActionError() { }

    @Override
    public void onStart() {
        super.onStart();
        // Each start fetches again, so coming back to this screen always reloads the list.
        if (mListener != null) mListener.setDevicesMode();
        loadDevices();
    }

    @Override
    public void onStop() {
        super.onStop();
        // With the reference cleared, the next non-empty load in showData builds a fresh adapter
        // and attaches it to rvDevices.
        devicesAdapter = null;
    }

    private void loadDevices() {
        if (mListener != null) mListener.toggleAvlPbState(true);

        // Both callbacks hide the indicator, so it is hidden however the request ends.
        NetworkManager.promise(NetworkManager.get().getDevicesAPI().getDevicesForPanel(panelId)).done(devices -> {
            setDevicesData(devices);
            showData();

            if (mListener != null) mListener.toggleAvlPbState(false);
        }).fail(e -> {
            Log.e(TAG, "Failed to get devices", e);
            Toast.makeText(getContext(), "Failed to get devices", Toast.LENGTH_SHORT).show();

            if (mListener != null) mListener.toggleAvlPbState(false);
        });
    }

    private void setDevicesData(Devices response) {
        // A new Devices object takes the six device groups; users are not copied into it.
        devices = new Devices();
        devices.outputs = response.outputs;
        devices.zones = response.zones;
        devices.keypads = response.keypads;
        devices.repeaters = response.repeaters;
        devices.extenders = response.extenders;
        devices.voiceboxes = response.voiceboxes;

        // Clearing first stops entries from earlier loads from piling up on a refresh.
        pendants.clear();
        accessTags.clear();
        users = response.users;
        // Each user can add a pendant, an access tag, both or neither. For example, a user with
        // pendantAllow true and isAccessTagUser false adds one pendant with that user's name and
        // pendantId as its id.
        for (InternalUser user : users) {
            if (user.pendantAllow) {
                PendantModel pm = new PendantModel();
                pm.setUserName(user.name);
                pm.id = user.pendantId;
                pendants.add(pm);
            }
            if (user.isAccessTagUser) {
                AccessTagModel am = new AccessTagModel();
                am.setUserName(user.name);
                am.setAccessTagIdStr(user.accessTagId);
                accessTags.add(am);
            }
        }
    }

    private void showData() {
        // The order of the addAll calls sets the row order: outputs, keypads, extenders,
        // repeaters, voiceboxes, zones, pendants, access tags. For example, with 2 outputs and 3
        // zones and nothing else, rows 0–1 are outputs and rows 2–4 are zones.
        List<BaseDevice> mData = new ArrayList<>();

        mData.addAll(devices.outputs);
        mData.addAll(devices.keypads);
        mData.addAll(devices.extenders);
        mData.addAll(devices.repeaters);

        mData.addAll(devices.voiceboxes);

        mData.addAll(devices.zones);

        mData.addAll(pendants);
        mData.addAll(accessTags);

        // With nothing to show, any existing adapter is emptied.
        if (mData.isEmpty()) {
            tvNoDevices.setVisibility(View.VISIBLE);
            if (devicesAdapter != null) {
                devicesAdapter.setItems(mData);
                devicesAdapter.notifyDataSetChanged();
            }
        } else {
            tvNoDevices.setVisibility(View.GONE);
            // The adapter is null after onStop; it is rebuilt with the same arguments that
            // setUpRecyclerView uses.
            if (devicesAdapter == null ) {
                devicesAdapter = new DevicesAdapter(getActivity(),this, panelSubVersion, isPanelVerStartsWithOne, new OnDeviceItemClickListener() {
                    @Override
                    public void onItemClick(BaseDevice item) {
                        processClickItem(item);
                    }
                });
                rvDevices.setAdapter(devicesAdapter);
            }
            devicesAdapter.setItems(mData);
            devicesAdapter.notifyDataSetChanged();
        }
    }

    private void processClickItem(BaseDevice item) {
        if (item instanceof OutputModel) {
        }
    }

    @Override
    public void switchDeviceState(BaseDevice item) {
        // Without an activity it returns before showing the indicator or sending anything.
        if (getMyActivity() == null) return;
        // The indicator is shown here and hidden in the callbacks of the switch method that runs.
        mListener.toggleAvlPbState(true);

        // The two checks are independent; an item of neither type sends no request.
        if(item instanceof ZoneModel)
            switchZoneState((ZoneModel) item);

        if(item instanceof OutputModel)
            switchOutputState((OutputModel) item);
    }

    /** support change zone state */
    private void switchZoneState(ZoneModel z) {
        // The request carries the opposite of the current bypass flag, so a bypassed zone is sent
        // false and a normal zone is sent true.
        BypassRequest request = new BypassRequest(!z.isBypass());
        NetworkManager.promise(NetworkManager.get().getZonesApi().bypassZone(panelId, z.id, request)).done(response -> {
            if (mListener != null) mListener.toggleAvlPbState(false);

            // Reloading shows the state the panel reports instead of flipping the flag locally;
            // loadDevices shows the indicator again until the fetch ends.
            loadDevices();

        }).fail(e -> {
            Log.e(TAG, "Failed to switch zone state", e);
            Toast.makeText(getContext(), "Failed to switch zone state", Toast.LENGTH_SHORT).show();

            if (mListener != null) mListener.toggleAvlPbState(false);
        });
    }

    /** support change output state */
    private void switchOutputState(OutputModel o) {
        // The same inversion as for zones: an output whose state is true is sent false.
        ToggleOutputRequest request = new ToggleOutputRequest(!o.state);
        NetworkManager.promise(NetworkManager.get().getOutputsApi().toggleOutput(panelId, o.id, request)).done(response -> {
            // On success the progress indicator is hidden and the list is reloaded.
            showDevices();
            loadDevices();

        }).fail(e -> {
            Log.e(TAG, "Failed to switch output state", e);
            Toast.makeText(getContext(), "Failed to switch output state", Toast.LENGTH_SHORT).show();

            if (mListener != null) mListener.toggleAvlPbState(false);
        });
    }

    /**
     * Hides the listener's progress indicator; only the output-switch success path calls it.
     */
    private void showDevices() {
        mListener.toggleAvlPbState(false);
    }

    @Override
    public void showDeviceDetails(BaseDevice item) {

    }

}
