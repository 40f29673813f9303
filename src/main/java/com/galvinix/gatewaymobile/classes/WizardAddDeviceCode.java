/*
 * Page of the add-device wizard where the user types or scans a device code and then names the
 * device once the panel reports it as new. The constructor puts the host into device-code mode.
 * setCallbacks wires the code field and the scan button, hides the name field and asks the host
 * for the device list. A code typed into the field, or passed to the constructor, is stored on the
 * shared AddDeviceProcess and checked by validateId before the list is requested again.
 * isDeviceExist either resets the page and returns to areas or reveals the name field, and
 * validFieldGetInfo gates moving on.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class WizardAddDeviceCode extends WizardAddDevice {

    // UI references.
    private EditText etDeviceCode;
    private EditText etDeviceName;
    private FloatingActionButton fbStartScan;
    /**
     * Only the value 1 lets a typed code be stored when the field loses focus; setAutomaticMode
     * sets it to 0 and also disables the field.
     */
    private int enterCidType = 1;
    /**
     * Code handed in by the caller; when it is not null, setCallbacks applies it as if it had been
     * typed.
     */
    private String deviceCode = "";

    private final AlphaAnimation fadeIn;
    private final AlphaAnimation fadeOut;

    public WizardAddDeviceCode(Context context, CallToAddDeviceInterface callToAddDeviceInterface, int pageNumber,
                               ViewFlipper vfMainViewFlipper, AddDeviceProcess _addDeviceProcess, String deviceCode) {

        super(context, pageNumber, vfMainViewFlipper, callToAddDeviceInterface, _addDeviceProcess);

        this.deviceCode = deviceCode;

        callToAddDeviceInterface.setDeviceCodeMode();
        fadeIn = GlobalMethods.initFading();
        fadeOut = GlobalMethods.initFadingOut();
    }

    @Override
    public void setCallbacks() {

    etDeviceCode = myView.findViewById(R.id.etDeviceCode);
    // The code is committed when the field loses focus rather than on each keystroke, so a
    // half-typed code is not stored; an empty field is ignored.
    etDeviceCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                EditText nextTxt = (EditText) v;
                if (!TextUtils.isEmpty(nextTxt.getText())) {
                    if (enterCidType == 1) {
                        addDeviceProcess.setCode(nextTxt.getText().toString());
                        // Only a code whose id passes validateId triggers a new device-list
                        // request.
                        if (validateId()) {
                            callToAddDeviceInterface.getDevices();
                        }
                    }
                }
            }
        }
    });

    etDeviceName = myView.findViewById(R.id.etDeviceName);
        // The name field stays hidden until isDeviceExist finds that the code is not yet on the
        // panel.
        etDeviceName.setVisibility(View.GONE);

    fbStartScan =  myView.findViewById(R.id.fbStartScan);
    fbStartScan.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clears any earlier format error so it does not stay on the field after a scan.
            etDeviceCode.setError(null);
            startScanner();
        }
    });

        // The list is requested once on setup even without a code; a code passed in triggers a
        // second request after it passes validateId.
        callToAddDeviceInterface.getDevices();

        //if a device code was passed
        if (this.deviceCode != null) {
            addDeviceProcess.setCode(this.deviceCode);
            if (validateId()) {
                callToAddDeviceInterface.getDevices();
            }
        }
    }

    private void setAutomaticMode() {
        enterCidType = 0;
        etDeviceCode.setEnabled(false);
    }

    @Override
    public void setMode() {
        callToAddDeviceInterface.setDeviceCodeMode();
        etDeviceCode.setText("");
        etDeviceName.setText("");
        etDeviceName.setVisibility(View.GONE);
    }

    @Override
    public boolean validFieldGetInfo() {

        // Check for a non-empty device code.
        if (etDeviceCode.getText().toString().length() < 1) {
            etDeviceCode.setError(context.getString(R.string.emptyField_error));
            return false;
        }

        // Check for a non-empty name.
        if (etDeviceName.getText().toString().length() < 1) {
            etDeviceName.setError(context.getString(R.string.emptyField_error));
            return false;
        }

        // Check the device code format.
        if (!etDeviceCode.getText().toString().contains("-")) {
            etDeviceCode.setError(context.getString(R.string.error_format));
            return false;
        }

        if (!validateId())
            return false;

        // Code and name reach the shared process only after every check passes, and its stage is
        // reset to 0.
        addDeviceProcess.setCode(etDeviceCode.getText().toString());
        addDeviceProcess.setName(etDeviceName.getText().toString());
        addDeviceProcess.stage = 0;

        return true;
    }

    public void startScanner() {
        callToAddDeviceInterface.startScanner();
    }

    /**
     * Returns false only when the process exists and has a non-null id shorter than 7 characters;
     * then it re-enables the code field, puts the stored code back and flags a format error. For
     * example, an id of length 6 fails and one of length 7 passes, while a null process or null id
     * counts as valid.
     */
    private boolean validateId() {
        if (addDeviceProcess != null) {
            if (addDeviceProcess.getId() != null) {
                if (addDeviceProcess.getId().length() < 7)
                {
                    etDeviceCode.setEnabled(true);
                    etDeviceCode.setText(addDeviceProcess.getCode());
                    etDeviceCode.setError(context.getString(R.string.error_format));
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void isDeviceExist(String output) {
        // An existing device is marked as an existing DECT device when the process is DECT, the
        // fields are cleared, Next is disabled, the user is told, and the wizard returns to areas.
        if (UserSession.getInstance().getCurrentPanel().isDeviceExist(output, addDeviceProcess))
        {
            if(addDeviceProcess.isDect())
                addDeviceProcess.setDectExist(true);

            etDeviceCode.setText("");
            etDeviceName.setText("");
            etDeviceName.setVisibility(View.GONE);
            callToAddDeviceInterface.toggleNextBtn(false);
            GlobalMethods.showLongTost(context, context.getResources().getString(R.string.device_exist));
            callToAddDeviceInterface.returnToAreas();
        }
        else {
            // A new device enables Next and reveals the name field, with the stored code shown so
            // the user can name it.
            callToAddDeviceInterface.toggleNextBtn(true);
            etDeviceName.setVisibility(View.VISIBLE);
            etDeviceCode.setText(addDeviceProcess.getCode());
        }
    }
}
