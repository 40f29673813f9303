/*
 * Wizard page for choosing a pet's size band, stored on the shared AddDeviceProcess as one of
 * "small", "medium", "large" or "xlarge". setCallbacks first checks the radio button for the
 * stored string, then attaches a listener that maps each button back to its string. The two
 * switches must stay in step whenever a band is added or renamed. validFieldGetInfo always returns
 * true, because any selection is accepted.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.widget.RadioGroup;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddDevicePetSize extends WizardAddDevice {
    private RadioGroup rgSizePet;

    public WizardAddDevicePetSize(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int pageNumber,
                                      ViewFlipper vfMainViewFlipper, AddDeviceProcess _addDeviceProcess) {

        super(context, pageNumber,vfMainViewFlipper, callToAddDeviceInterface, _addDeviceProcess);

        callToAddDeviceInterface.setPetSizeMode();
    }

    @Override
    public void setCallbacks() {

        rgSizePet = myView.findViewById(R.id.rgSizePet);

        // A stored value outside the four strings leaves the group as the layout set it. The
        // listener is not attached yet, so this selection does not write back to the process.
        switch (addDeviceProcess.getPetSize()) {
            case "small":
                rgSizePet.check(R.id.rbUpEight);
                break;
            case "medium":
                rgSizePet.check(R.id.rbBtEightFifteen);
                break;
            case "large":
                rgSizePet.check(R.id.rbBtFifTwFive);
                break;
            case "xlarge":
                rgSizePet.check(R.id.rbOverTwFive);
                break;
        }

        rgSizePet.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each button id maps to exactly one string, mirroring the switch above; an id
                // that is none of the four changes nothing.
                switch (checkedId) {
                    case R.id.rbUpEight:
                        addDeviceProcess.setPetSize("small");
                        break;
                    case R.id.rbBtEightFifteen:
                        addDeviceProcess.setPetSize("medium");
                        break;
                    case R.id.rbBtFifTwFive:
                        addDeviceProcess.setPetSize("large");
                        break;
                    case R.id.rbOverTwFive:
                        addDeviceProcess.setPetSize("xlarge");
                        break;
                }
            }
        });
    }

    @Override
    public void setMode() {
        callToAddDeviceInterface.setPetSizeMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        return true;
    }
}
