/*
 * Lists the panel's outputs together with IoT smart plugs, and lets the user toggle outputs and
 * add or delete plugs. Loading happens in two stages. loadOutputs starts GetOutputsStatusThread,
 * and its onGetStatusComplete callback fetches the panel's IoT devices, maps each one to an
 * OutputModel and appends them to the panel outputs before showOutputs rebuilds the list. Each
 * plug's on/off state arrives later through its own node request, which calls showOutputs again
 * when it finishes. Toggling uses the IoT API for plugs when the user has hasCtoRights, and
 * ActivateWithGetStatusThread otherwise; that thread reports back through
 * onUpdateOutputStateComplete or onOnUpdateOutputStateFailed.
 */
package com.galvinix.gatewaymobile.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinix.gateway.suricataCore.extensions.ExtensionsKt;
import com.galvinix.gateway.suricataCore.network.NetworkManager;
import com.galvinix.gateway.suricataCore.network.model.request.ToggleSmartPlugRequest;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.Thread.ActivateWithGetStatusThread;
import com.galvinix.gatewaymobile.Thread.GetOutputsStatusThread;
import com.galvinix.gatewaymobile.adapters.OutputsAdapter;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.CollectionUtil;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToOutputsInterface;
import com.galvinix.gatewaymobile.ip_camera.IotMainActivity;
import com.galvinix.gatewaymobile.models.OutputModel;

import java.util.ArrayList;

public class FragmentOutput extends FragmentParent implements CallToOutputsInterface {
    private ListView lvOutputsList;
    /**
     * The list showOutputs renders: the panel outputs from the thread with any plugs appended, or
     * the plugs alone when the thread returned none.
     */
    private ArrayList<OutputModel> arrOutputs;
    /**
     * Plugs mapped from the last device fetch. It is null when the fetch gave no results or the
     * user lacks hasCtoRights.
     */
    private ArrayList<OutputModel> arrIots;
    /**
     * A new adapter is built on every showOutputs call, and this field is cleared when the
     * fragment stops.
     */
    private OutputsAdapter outputsAdapter = null;
    private SwipeRefreshLayout mSwipeOutputsRefreshLayout;
    private TextView tvNoOutputs;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_output, container, false);

        lvOutputsList = (ListView) view.findViewById(R.id.lvOutputsList);
        tvNoOutputs = (TextView) view.findViewById(R.id.tvNoOutputs);
        mSwipeOutputsRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.mSwipeOutputsRefreshLayout);
        View floatingButton = view.findViewById(R.id.fbAdd);
        mSwipeOutputsRefreshLayout.setColorSchemeResources(R.color.redState,
                R.color.my_app_color,
                R.color.greenState);
        mSwipeOutputsRefreshLayout.setOnRefreshListener(this::loadOutputs);
        // The add button is hidden only when a permission object exists and lacks hasCtoRights;
        // with no permission object it stays visible.
        if (UserSession.getInstance().getCurrentUser().userPermission != null && !UserSession.getInstance().getCurrentUser().userPermission.hasCtoRights) {
            floatingButton.setVisibility(View.GONE);
        }

        floatingButton.setOnClickListener(view1 -> {
            new AlertDialog.Builder(getMyActivity())
                    .setTitle("Add Smart Plug")
                    .setMessage("Please turn your Smart plug on wifi pairing mode.")
                    .setPositiveButton("OK", (dialog, which) -> {
                        // The positive button only opens IotMainActivity; pairing the plug happens
                        // in that activity.
                        final Intent iotMainIntent = new Intent(getMyActivity(), IotMainActivity.class);
                        getMyActivity().startActivity(iotMainIntent);
                    })
                    .setNegativeButton("Cancel", (dialog, which) -> {
                    }).create().show();
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mListener != null) {
            mListener.setOutputMode();
        }
        // Outputs are reloaded every time the fragment starts, with no cached list reused.
        loadOutputs();
    }

    @Override
    public void onStop() {
        super.onStop();
        outputsAdapter = null;
    }

    public void loadOutputs() {
        if (getMyActivity() == null) {
            return;
        }
        if (mListener != null) {
            mListener.toggleAvlPbState(true);
        }
        new GetOutputsStatusThread(getMyActivity(), this).executeOnThreadPool();
    }

    @Override
    public void toggleActivate(OutputModel outputObj) {
        if (getMyActivity() == null) {
            return;
        }
        // The IoT path needs both a plug device and hasCtoRights. Panel outputs, and plugs for
        // users without that right, go through ActivateWithGetStatusThread.
        if (outputObj.getIotDevice() != null && UserSession.getInstance().getCurrentUser().userPermission.hasCtoRights) {
            // The request asks for the opposite of the shown state; for example, an output showing
            // on sends a request to turn it off.
            ToggleSmartPlugRequest data = new ToggleSmartPlugRequest(!outputObj.isState());
            ExtensionsKt.promise(NetworkManager.Companion.get().getIotApi()
                    .updateIotDevice(UserSession.getInstance().getCurrentPanel().getId(), outputObj.getIotDevice().getMac(), data))
                    .always((state, device, e) -> {
                        // Runs whether the toggle succeeded or failed. After 1000 ms the plug's
                        // node is read back, so the shown state comes from the device rather than
                        // from the request.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            ExtensionsKt.promise(NetworkManager.Companion.get().getIotApi()
                                    .getIotDeviceNodes(UserSession.getInstance().getCurrentPanel().getId(), outputObj.getIotDevice().getMac()))
                                    .done(result -> {
                                        // The progress flag is cleared only when the read-back
                                        // succeeds; no failure handler is attached to this
                                        // request.
                                        outputObj.setIsProgressBarShow(false);
                                        outputObj.setState("true".equalsIgnoreCase(result.getSwitch().getOn()));
                                        showOutputs();
                                    });
                        }, 1000);
                    });
        } else {
            new ActivateWithGetStatusThread(getMyActivity(), this, outputObj).executeOnThreadPool();
        }
    }

    @Override
    public void deleteOutput(OutputModel outputObj) {
        // Only plugs can be deleted here. Panel outputs return without showing a dialog.
        if (outputObj.getIotDevice() == null || getActivity() == null || getContext() == null) {
            return;
        }
        new AlertDialog.Builder(getContext())
                .setTitle("Delete " + outputObj.getName())
                .setMessage("Are you sure you want delete this device?")
                .setPositiveButton("OK", (dialog, which) -> {
                    ExtensionsKt.promise(NetworkManager.Companion.get().getIotApi()
                            .deleteIotDevice(UserSession.getInstance().getCurrentPanel().getId(), outputObj.getIotDevice().getMac()))
                            .always((state, result, e) -> {
                                if (e != null) {
                                    Toast.makeText(getContext(), "Failed to delete device.", Toast.LENGTH_SHORT).show();
                                }
                                // The list reloads after both success and failure, so it shows the
                                // server's view either way.
                                loadOutputs();
                            });
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                }).create().show();
    }

    @Override
    public void onGetStatusComplete(ArrayList arrResult) {
        if (UserSession.getInstance().getCurrentPanel() == null) {
            return;
        }
        // isFragmentVisible comes from FragmentParent; when it is false, the thread's result is
        // dropped and the devices are not fetched.
        if (!isFragmentVisible) {
            return;
        }

        // The panel outputs handed over by the thread are merged with the IoT devices fetched by
        // this request before anything is shown.
        ExtensionsKt.promise(NetworkManager.Companion.get().getIotApi()
                .getIotDevices(UserSession.getInstance().getCurrentPanel().getId(), 1, 100, null))
                .always((state, result, e) -> {
                    if (mSwipeOutputsRefreshLayout != null) {
                        mSwipeOutputsRefreshLayout.setRefreshing(false);
                    }
                    if (mListener != null) {
                        mListener.toggleAvlPbState(false);
                    }
                    if (getMyActivity() == null) {
                        return;
                    }
                    arrIots = null;
                    // Plugs are added only when the response has results, a permission object
                    // exists and it grants hasCtoRights.
                    if (result != null && result.getResults() != null && UserSession.getInstance().getCurrentUser().userPermission != null && UserSession.getInstance().getCurrentUser().userPermission.hasCtoRights) {
                        arrIots = CollectionUtil.transform(result.getResults(), device -> {
                            OutputModel output = new OutputModel();
                            output.setName(device.getName());
                            output.setIotDevice(device);
                            // A device whose online flag is null or false is flagged for a monitor
                            // alarm.
                            output.setMonitorAlarm(device.isOnline() == null || !device.isOnline());
                            // Each device starts its own node request, and its state stays at the
                            // model's default until that request returns. Each reply rebuilds the
                            // adapter, so with three plugs the list can be rebuilt four times.
                            ExtensionsKt.promise(NetworkManager.Companion.get().getIotApi()
                                    .getIotDeviceNodes(UserSession.getInstance().getCurrentPanel().getId(), device.getMac()))
                                    .done(nodes -> {
                                        // The state is on only when a switch node exists and its
                                        // on value equals "true", ignoring case. For example,
                                        // "TRUE" reads as on, while a missing value reads as off.
                                        output.setState(nodes.getSwitch() != null && nodes.getSwitch().getOn() != null && "true".equalsIgnoreCase(nodes.getSwitch().getOn()));
                                        showOutputs();
                                    });
                            return output;
                        });
                    }
                    arrOutputs = null;
                    // An empty result from the thread is treated the same as none.
                    if (arrResult != null && arrResult.size() > 0) {
                        arrOutputs = arrResult;
                    }
                    if (arrOutputs != null && arrIots != null) {
                        // addAll appends the plugs to the thread's own arrResult list in place.
                        arrOutputs.addAll(arrIots);
                    } else if (arrIots != null) {
                        arrOutputs = arrIots;
                    }
                    showOutputs();
                });
    }

    private void showOutputs() {
        if (arrOutputs != null && !arrOutputs.isEmpty()) {
            tvNoOutputs.setVisibility(View.GONE);
            lvOutputsList.setVisibility(View.VISIBLE);
            // The adapter is built over a fresh copy of arrOutputs on every call.
            outputsAdapter = new OutputsAdapter(getMyActivity(), R.layout.row_output, createOutputsDeliver(arrOutputs), this);
            lvOutputsList.setAdapter(outputsAdapter);
        } else {
            tvNoOutputs.setVisibility(View.VISIBLE);
            lvOutputsList.setVisibility(View.GONE);
        }
    }

    private ArrayList<OutputModel> createOutputsDeliver(ArrayList<OutputModel> outputsList) {
        ArrayList<OutputModel> deliver = new ArrayList<>();
        deliver.addAll(outputsList);
        return deliver;
    }

    @Override
    public void onGetStatusFailed() {
        if (mSwipeOutputsRefreshLayout != null) {
            mSwipeOutputsRefreshLayout.setRefreshing(false);
        }
        if (getMyActivity() == null) {
            return;
        }
        if (mListener != null) {
            mListener.toggleAvlPbState(false);
        }
        GlobalMethods.showShortTost(getMyActivity(), R.string.action_error);
        showOutputs();
        // Even after the panel status fails, plugs are still fetched through onGetStatusComplete
        // with a null result. The showOutputs call just before it renders the previous arrOutputs.
        onGetStatusComplete(null);
    }

    @Override
    public void onOnUpdateOutputStateFailed(String toastMsg) {
        if (mSwipeOutputsRefreshLayout != null) {
            mSwipeOutputsRefreshLayout.setRefreshing(false);
        }
        if (getMyActivity() == null) {
            return;
        }
        if (mListener != null) {
            mListener.toggleAvlPbState(false);
        }
        GlobalMethods.showShortTost(getMyActivity(), toastMsg);
        showOutputs();
    }

    @Override
    public void onUpdateOutputStateComplete(ArrayList arrResult) {
        if (mSwipeOutputsRefreshLayout != null) {
            mSwipeOutputsRefreshLayout.setRefreshing(false);
        }
        if (mListener != null) {
            mListener.toggleAvlPbState(false);
        }
        if (getMyActivity() == null) {
            return;
        }
        // A null or empty result leaves both arrOutputs and the list unchanged. Otherwise the
        // whole merged list is replaced by the thread's result, and only while the fragment is
        // visible.
        if (arrResult != null && arrResult.size() > 0) {
            if (!isFragmentVisible) {
                return;
            }

            arrOutputs = arrResult;
            showOutputs();
        }
    }

    @Override
    public void refreshCurrentScreen() {
    }

    @Override
    protected void getActionError() {

    }
}
