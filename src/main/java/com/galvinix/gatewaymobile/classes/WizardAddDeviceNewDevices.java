/*
 * Wizard page that lists the panel's new devices and polls until all of them report status 1.
 * setCallbacks wires the buttons, creates the poll handler and loads the list at once.
 * loadNewDevices sets a static busy flag, spins the refresh icon and asks the host for data.
 * showDevices stops the spin and fills the list from the current panel in UserSession, then either
 * offers a completion dialog or schedules another load 15 seconds later. stopRefreshNewDevice
 * cancels any pending poll before the page is left.
 */
package com.galvinix.gatewaymobile.classes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.adapters.NewDevicesAdapter;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;
import com.galvinix.gatewaymobile.models.PanelModel;

import java.util.ArrayList;

public class WizardAddDeviceNewDevices extends WizardAddDevice {

    private ListView lvNewDevices;
    private TextView tvNoDevices;
    private NewDevicesAdapter newDevicesAdapter;
    private Button btnReturnToAreas;
    private Button btnCleanDevice;
    private ImageButton ibRefreshNewDevice;
    private Animation rotation;
    private Handler refreshNewDevicesHandler;
    private RefreshNewDevicesRun refreshNewDevicesRun;
    /**
     * Static, so the busy state is shared by every instance of this page; startProcess sets it and
     * stopProcess clears it.
     */
    static boolean isAnyTaskInProcess = false;
    /**
     * Ensures the completion dialog appears at most once per page instance.
     */
    private boolean isLoaded = false;

    public WizardAddDeviceNewDevices(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int pageNumber,
                                     ViewFlipper vfMainViewFlipper, AddDeviceProcess _addDeviceProcess) {

        super(context, pageNumber,vfMainViewFlipper, callToAddDeviceInterface, _addDeviceProcess);

        callToAddDeviceInterface.setNewDeviceMode();
    }


    @Override
    public void setCallbacks() {

        btnReturnToAreas = myView.findViewById(R.id.btnReturnToAreas);
        btnReturnToAreas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels any pending poll before returning to areas, so no scheduled load runs
                // afterwards.
                stopRefreshNewDevice();
                callToAddDeviceInterface.returnToAreas();
            }
        });

        btnCleanDevice = myView.findViewById(R.id.btnCleanDevice);
        btnCleanDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while a load or delete is running; the delete uses the same spinner and
                // busy flag as a load.
                if (!isAnyTaskInProcess) {
                    startProcess();
                    callToAddDeviceInterface.deleteNewDevices();
                }
            }
        });

        lvNewDevices = myView.findViewById(R.id.lvNewDevices);
        tvNoDevices = myView.findViewById(R.id.tvNoDevices);

        ibRefreshNewDevice = myView.findViewById(R.id.ibRefreshNewDevice);
        ibRefreshNewDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNewDevices();
            }
        });
        // The handler and runnable must exist before the first load, because showDevices posts to
        // them.
        initRefreshNewDevice();

        loadNewDevices();
    }

    private void startProcess(){
        isAnyTaskInProcess = true;
        rotation = AnimationUtils.loadAnimation(context, R.anim.rotate_refresh);
        // The icon spins until stopProcess clears the animation.
        rotation.setRepeatCount(Animation.INFINITE);
        ibRefreshNewDevice.startAnimation(rotation);
    }

    public void stopProcess(){
        isAnyTaskInProcess = false;
        ibRefreshNewDevice.clearAnimation();
    }

    private void loadNewDevices() {
        if (!isAnyTaskInProcess) {
            startProcess();
            callToAddDeviceInterface.loadNewDevices();
        }
    }

    public void showDevices() {
        stopProcess();
        // A missing panel, a null list or an empty list shows the empty message instead of the
        // list.
        if (UserSession.getInstance().getCurrentPanel() == null ||
                (UserSession.getInstance().getCurrentPanel().getNewDevices() == null ||
                    UserSession.getInstance().getCurrentPanel().getNewDevices().size() < 1)) {
            tvNoDevices.setVisibility(View.VISIBLE);
            lvNewDevices.setVisibility(View.GONE);
        }
        else {
            tvNoDevices.setVisibility(View.GONE);
            lvNewDevices.setVisibility(View.VISIBLE);
            // The adapter is built once from a copy of the panel's list; later refreshes clear and
            // refill it in place.
            if (newDevicesAdapter == null) {
                newDevicesAdapter = new NewDevicesAdapter(context, R.layout.row_new_device,
                        createNewDeviceDeliver(UserSession.getInstance().getCurrentPanel().getNewDevices()));
                lvNewDevices.setAdapter(newDevicesAdapter);
            } else {
                newDevicesAdapter.clear();
                newDevicesAdapter.addAll(UserSession.getInstance().getCurrentPanel().getNewDevices());
                newDevicesAdapter.notifyDataSetChanged();
            }
        }

        // The dialog opens only the first time every device is complete. In every other case
        // polling is rescheduled for 15000 ms, including after the dialog has already been shown
        // once.
        if (isAllTaskComplete() && !isLoaded) {
            showCompleteDialog();
        }
        else {
            refreshNewDevicesHandler.postDelayed(refreshNewDevicesRun, 15000);
        }
    }

    /**
     * Returns a new list holding the same device objects, so the adapter and the panel do not
     * share one list instance.
     */
    private ArrayList<PanelModel.NewDevice> createNewDeviceDeliver(ArrayList<PanelModel.NewDevice> origin) {
        ArrayList<PanelModel.NewDevice> newArr = new ArrayList<>();
        newArr.addAll(origin);
        return newArr;
    }

    private void showCompleteDialog() {
	    // Set before the dialog opens, so a later showDevices cannot open a second one.
	    isLoaded = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.all_tasks_complete))
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Close stops polling and leaves the page; Stay dismisses the dialog and
                        // resumes polling 15 seconds later.
                        stopRefreshNewDevice();
                        callToAddDeviceInterface.gotoBackPressed();
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.stay_in_page), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        refreshNewDevicesHandler.postDelayed(refreshNewDevicesRun, 15000);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * True only when the panel has at least one new device and every device has status 1; a
     * missing or empty list counts as not complete.
     */
    private boolean isAllTaskComplete() {
        if (UserSession.getInstance().getCurrentPanel() != null)
            if (UserSession.getInstance().getCurrentPanel().getNewDevices() != null)
                if (UserSession.getInstance().getCurrentPanel().getNewDevices().size() >= 1) {
                    for (PanelModel.NewDevice device : UserSession.getInstance().getCurrentPanel().getNewDevices())
                        if (device.status != 1)
                            return false;
                    return true;
                }
        return false;
    }

    public void stopRefreshNewDevice() {
        if (refreshNewDevicesHandler != null)
            refreshNewDevicesHandler.removeCallbacks(refreshNewDevicesRun);
    }

    private void initRefreshNewDevice() {
        refreshNewDevicesHandler = new Handler();
        refreshNewDevicesRun = new RefreshNewDevicesRun();
    }

    @Override
    public void setMode() {
        callToAddDeviceInterface.setNewDeviceMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        // Always false, so this page never passes the wizard's field check; it is left through its
        // own buttons or the completion dialog.
        return false;
    }

    private class RefreshNewDevicesRun implements Runnable {
        @Override
        public void run() {
            // Each poll goes through loadNewDevices, so it is skipped while another task is still
            // running.
            loadNewDevices();
        }
    }
}
