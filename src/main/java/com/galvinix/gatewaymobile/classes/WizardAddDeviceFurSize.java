/*
 * Wizard page where the user picks a pet's fur length, stored as the string "short" or "long" on
 * the shared AddDeviceProcess. setCallbacks first checks the radio button that matches the stored
 * value, then attaches a listener that writes each later choice back. The page has no required
 * input, so validFieldGetInfo always returns true.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddDeviceFurSize extends WizardAddDevice {
    private RadioGroup rgFurSize;

    public WizardAddDeviceFurSize(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int pageNumber,
                                      ViewFlipper vfMainViewFlipper, AddDeviceProcess _addDeviceProcess) {

        super(context, pageNumber,vfMainViewFlipper, callToAddDeviceInterface, _addDeviceProcess);

        callToAddDeviceInterface.setFurSizeMode();
    }

    @Override
    public void setCallbacks() {

        rgFurSize = myView.findViewById(R.id.rgFurSize);

        // Any stored value other than "short" selects Long. The listener is attached afterwards,
        // so this initial check does not write back to the process.
        if (addDeviceProcess.getPetFurSize().equals("short"))
            rgFurSize.check(R.id.rbShort);
        else
            rgFurSize.check(R.id.rbLong);

        rgFurSize.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button maps to exactly one string; an id that is neither button leaves the
                // stored value unchanged.
                switch (checkedId) {
                    case R.id.rbShort:
                        addDeviceProcess.setPetFurSize("short");
                        break;
                    case R.id.rbLong:
                        addDeviceProcess.setPetFurSize("long");
                        break;
                }
            }
        });
    }

    @Override
    public void setMode() {
        callToAddDeviceInterface.setFurSizeMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        return true;
    }
}
