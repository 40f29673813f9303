/*
 * Wizard page that pairs a DECT device and shows its progress as stacked stage text and a circular
 * progress bar. The constructor disables Next and asks the host to begin DECT pairing before
 * switching into DECT-pairing mode. isDeviceExist sends the user back when the device is already
 * paired, and otherwise asks the host to start pairing. completeStage is then called with stages 0
 * to 3, each adding a line of text and animating the bar across the next third.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;
import com.pascalwelsch.holocircularprogressbar.HoloCircularProgressBar;

public class WizardAddDeviceDectPairing extends WizardAddDevice {
    private HoloCircularProgressBar pbDectPair;
    private TextView tvShowStage;
    /**
     * Accumulated stage text; stage 0 resets it and every later stage appends a line, so earlier
     * stages stay visible.
     */
    private String showProcess = "";

    public WizardAddDeviceDectPairing(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int pageNumber,
                                      ViewFlipper vfMainViewFlipper, AddDeviceProcess _addDeviceProcess) {

        super(context, pageNumber,vfMainViewFlipper, callToAddDeviceInterface, _addDeviceProcess);

        // Next stays disabled from here until completeStage(3) enables it.
        initDectPairing();
        callToAddDeviceInterface.setDectPairingMode();
    }

    @Override
    public void setCallbacks() {
        tvShowStage = myView.findViewById(R.id.tvShowStage);
        pbDectPair = myView.findViewById(R.id.pbDectPair);
    }

    public void initDectPairing(){
        callToAddDeviceInterface.toggleNextBtn(false);
        callToAddDeviceInterface.initDectPairing();
    }

    @Override
    public void setMode() {
        callToAddDeviceInterface.setDectPairingMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        // The page has no input fields, so it always reports itself as valid.
        return true;
    }

    @Override
    public void isDeviceExist(String output) {
        // An already-paired device is flagged on the process and the user is sent back, with Next
        // left disabled.
        if (UserSession.getInstance().getCurrentPanel().isDectDevicePaired(output, addDeviceProcess))
        {
            callToAddDeviceInterface.toggleNextBtn(false);
            addDeviceProcess.setDectPaired(true);
            GlobalMethods.showShortTost(context, context.getResources().getString(R.string.device_already_pairing));
            callToAddDeviceInterface.gotoBack();
        }
        else {
            callToAddDeviceInterface.startPairing();
        }
    }

    private void startProgressBar(int duration, float start, float end) {
        pbDectPair.setVisibility(View.VISIBLE);
        // Any running animation is stopped first, so two animations never drive the bar at once.
        CustomProgressBar.getInstance(context).stopAnimate();
        CustomProgressBar.getInstance(context).startAnimate(pbDectPair, start, end, duration, context);
    }

    public void completeStage(int num) {
        // Each stage sets the bar to where the previous animation was heading and starts a 90000
        // ms animation over the next third: stage 0 runs from 0 to 0.33, stage 1 from 0.33 to 0.66
        // and stage 2 from 0.66 to 1. Any number outside 0 to 3 does nothing.
        switch (num) {
            case 0:
                showProcess = context.getResources().getString(R.string.learning);
                tvShowStage.setText(showProcess);
                pbDectPair.setProgress(0);
                startProgressBar(90000, 0, .33f);
                break;
            case 1:
                showProcess = showProcess + "\n" + context.getResources().getString(R.string.stage1);
                tvShowStage.setText(showProcess);
                pbDectPair.setProgress(0.33f);
                startProgressBar(90000, .33f, .66f);
                break;
            case 2:
                showProcess = showProcess + "\n" + context.getResources().getString(R.string.stage2);
                tvShowStage.setText(showProcess);
                pbDectPair.setProgress(0.66f);
                startProgressBar(90000, .66f,1);
                break;
            case 3:
                showProcess += "\n" + context.getResources().getString(R.string.stage3);
                showProcess += "\n" + context.getResources().getString(R.string.dect_learning);
                tvShowStage.setText(showProcess);
                // The final stage stops the animation, turns the background green, fills the bar
                // and enables Next.
                CustomProgressBar.getInstance(context).stopAnimate();
                pbDectPair.setProgressBackgroundColor(context.getResources().getColor(R.color.green));
                pbDectPair.setProgress(1);
                callToAddDeviceInterface.toggleNextBtn(true);
                break;

        }
    }
}
