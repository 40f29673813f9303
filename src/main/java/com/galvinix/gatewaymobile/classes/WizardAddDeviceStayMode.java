/*
 * Wizard page with a yes/no radio group that mirrors the boolean stay mode held on the shared
 * AddDeviceProcess. setCallbacks checks the button matching the saved flag and then writes every
 * new choice back. The constructor and setMode both tell the host to enter stay mode.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddDeviceStayMode extends WizardAddDevice {
    private RadioGroup rgStayMode;
    private RelativeLayout rrStayModeContainer;

    public WizardAddDeviceStayMode(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int myResId, ViewFlipper container, AddDeviceProcess addDeviceProcess) {
        super(context, myResId, container, callToAddDeviceInterface, addDeviceProcess);
        setMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        return true;
    }
    
    @Override
    public void setCallbacks() {
        rrStayModeContainer = (RelativeLayout) myView.findViewById(R.id.rrStayModeContainer);
        rgStayMode = (RadioGroup) myView.findViewById(R.id.rgStayMode);
        // true checks rbYes and false checks rbNo, so one button is always selected after setup.
        if (addDeviceProcess.getStayMode()) {
            rgStayMode.check(R.id.rbYes);
        } else {
            rgStayMode.check(R.id.rbNo);
        }
        // Registered after the initial check, so restoring the flag does not write it back.
        rgStayMode.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rbYes:
                    addDeviceProcess.setStayMode(true);
                    break;
                case R.id.rbNo:
                    addDeviceProcess.setStayMode(false);
                    break;
            }
        });
    }
    
    @Override
    public ViewGroup getLayoutView() {
        return this.rgStayMode;
    }

    @Override
    public void setMode() {
        this.callToAddDeviceInterface.setStayMode();
    }
}
