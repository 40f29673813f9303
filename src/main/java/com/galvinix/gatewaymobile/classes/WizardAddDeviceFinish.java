/*
 * Last page of the add-device wizard, offering to add another device or to finish. Both the
 * constructor and setMode switch the host into finish-setup mode. setCallbacks routes one button
 * to the host's scanner and the other to gotoNewDevices, and validFieldGetInfo always reports the
 * page as valid.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddDeviceFinish extends WizardAddDevice {

    private Button btnAddAnotherDevice;
    private Button btnFinishAddDevice;

    public WizardAddDeviceFinish(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int myResId,
                                      ViewFlipper container, AddDeviceProcess _addDeviceProcess) {

        super(context, myResId, container, callToAddDeviceInterface, _addDeviceProcess);

        callToAddDeviceInterface.setFinishSetupMode();
    }

    @Override
    public void setCallbacks() {

        btnAddAnotherDevice = myView.findViewById(R.id.btnAddAnotherDevice);
        // Adding another device opens the scanner directly instead of stepping back through the
        // earlier pages.
        btnAddAnotherDevice.setOnClickListener(view -> callToAddDeviceInterface.startScanner());

        btnFinishAddDevice = myView.findViewById(R.id.btnFinishAddDevice);
        btnFinishAddDevice.setOnClickListener(view -> callToAddDeviceInterface.gotoNewDevices());

    }

    @Override
    public void setMode() {
        callToAddDeviceInterface.setFinishSetupMode();
    }
    @Override
    public boolean validFieldGetInfo() {
        return true;
    }

}
