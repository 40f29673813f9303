/*
 * Wizard page asking whether a pet is present, kept as a boolean on the shared AddDeviceProcess.
 * setCallbacks checks Yes or No from the stored flag, then attaches a listener that writes every
 * later change back, so the flag follows the radio group. Either answer is acceptable, so
 * validFieldGetInfo always returns true.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddDeviceIsPet extends WizardAddDevice {
    private RadioGroup rgIsPet;

    public WizardAddDeviceIsPet(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int pageNumber,
                                      ViewFlipper vfMainViewFlipper, AddDeviceProcess _addDeviceProcess) {

        super(context, pageNumber,vfMainViewFlipper, callToAddDeviceInterface, _addDeviceProcess);

        callToAddDeviceInterface.setIsPetMode();
    }

    @Override
    public void setCallbacks() {

        rgIsPet = myView.findViewById(R.id.rgIsPet);

        // Restores the earlier answer when the page is shown again; because the listener is
        // attached afterwards, this initial check does not write back.
        if (addDeviceProcess.getHasPet())
            rgIsPet.check(R.id.rbYes);
        else
            rgIsPet.check(R.id.rbNo);

        rgIsPet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that is neither button leaves the flag unchanged.
                switch (checkedId) {
                    case R.id.rbNo:
                        addDeviceProcess.setHasPet(false);
                        break;
                    case R.id.rbYes:
                        addDeviceProcess.setHasPet(true);
                        break;
                }
            }
        });
    }

    @Override
    public void setMode() {
        callToAddDeviceInterface.setIsPetMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        return true;
    }

}
