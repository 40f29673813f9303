/*
 * Wizard page that collects a new panel's MAC address, name, remote password and user code, checks
 * them, and on success copies them into AddPanelProcess. The constructor switches the host into
 * add-panel mode and enables its next button. setCallbacks finds the four fields, adds on-blur
 * checks to the MAC and name fields, and turns the two codes into numeric password fields.
 * validFieldGetInfo repeats all checks when the wizard tries to advance, and setPanelMac lets a
 * caller fill in a known MAC.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ViewFlipper;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToAddDeviceInterface;

public class WizardAddPanel extends WizardAddDevice {
    private EditText etMacAddress,etPanelName,etRemotePass,etUserCode;
    /**
     * Receives the entered values; only validFieldGetInfo writes to it, and only when every check
     * passes.
     */
    private AddPanelProcess addPanelProcess;
    private AlphaAnimation fadeIn, fadeOut;

    public WizardAddPanel(Context context, CallToAddDeviceInterface callToAddDeviceInterface,int myResId,ViewFlipper container, AddDeviceProcess addDeviceProcess, AddPanelProcess addPanelProcess) {
        super(context, myResId, container,callToAddDeviceInterface,addDeviceProcess);
        this.addPanelProcess = addPanelProcess;
        this.callToAddDeviceInterface.setAddPanelMode();
        fadeIn = GlobalMethods.initFading();
        fadeOut = GlobalMethods.initFadingOut();
        this.callToAddDeviceInterface.toggleNextBtn(true);
    }
    private void openWifi() {
        WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
    }
    @Override
    public void setCallbacks() {
        etMacAddress= (EditText) myView.findViewById(R.id.etMacAddress);
        etMacAddress.setOnFocusChangeListener((v, hasFocus) -> {
            // Checks only when focus leaves a non-empty field, so an untouched field shows no
            // error until validFieldGetInfo runs.
            if(!hasFocus){
                if(!TextUtils.isEmpty(((EditText)v).getText())){
                    if (!GlobalMethods.validateMac(((EditText) v).getText().toString())) {
                        ((EditText)v).setError(context.getResources().getString(R.string.mac_is_require));
                    }
                }
            }
        });
        etPanelName= (EditText) myView.findViewById(R.id.etPanelName);
        etPanelName.setOnFocusChangeListener((v, hasFocus) -> {
            if(!hasFocus){
                if(!TextUtils.isEmpty(((EditText)v).getText())){
                    // Both name checks may fail; the second setError replaces the first message,
                    // so for "a!" the three-character message is the one shown.
                    if (!GlobalMethods.validateJustNumbersWords(((EditText) v).getText().toString())) {
                        ((EditText)v).setError(context.getResources().getString(R.string.letters_number_require));
                    }
                    if((((EditText)v).getText().toString().length()<3)){
                        ((EditText)v).setError(context.getResources().getString(R.string.must_three_character));
                    }
                }
            }
        });
        etRemotePass= (EditText) myView.findViewById(R.id.etRemotePass);
        // Both code fields share the same numeric password setup.
        configEditTextWithPassword(etRemotePass);
        etUserCode= (EditText) myView.findViewById(R.id.etUserCode);
        configEditTextWithPassword(etUserCode);
    }
    private void configEditTextWithPassword(EditText editText) {
        // Re-applies the numeric password input type after every edit. With text present, the
        // cursor is moved to the end; when the field is emptied, the text direction is forced
        // left-to-right.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    editText.setSelection(s.length());
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER |
                            InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    editText.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
        });
        // Runs after the watcher is attached, so it clears the field and fires afterTextChanged
        // once with empty text, applying the input type and direction from the start.
        editText.setText("");

    }

    @Override
    public void setMode() {
        this.callToAddDeviceInterface.setAddPanelMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        boolean valid = false;

        EditText[] editTexts = new EditText[4];
        editTexts[0] = etMacAddress;
        editTexts[1] = etPanelName;
        editTexts[2] = etRemotePass;
        editTexts[3] = etUserCode;

        // Empty-field check over all four fields. The format checks below run even if it fails, so
        // every error shows at once, and they can only turn valid to false.
        valid = GlobalMethods.validateEmptyFields(editTexts, context);

        if(!GlobalMethods.validateMac(etMacAddress.getText().toString())){
            etMacAddress.setError(context.getResources().getString(R.string.mac_is_require));
            valid = false;
        }
        if(!GlobalMethods.validateJustNumbersWords(etPanelName.getText().toString())){
            etPanelName.setError(context.getResources().getString(R.string.letters_number_require));
            valid = false;
        }
        // Names shorter than three characters fail even when they pass the character check, for
        // example "ab".
        if((etPanelName.getText().toString().length()<3)){
            etPanelName.setError(context.getResources().getString(R.string.must_three_character));
            valid = false;
        }

        // Values are copied only when every check passed, so a failed attempt leaves the process
        // unchanged.
        if (valid) {
            addPanelProcess.setMac(etMacAddress.getText().toString());
            addPanelProcess.setPanelName(etPanelName.getText().toString());
            addPanelProcess.setRemotePassword(etRemotePass.getText().toString());
            addPanelProcess.setUserCode(etUserCode.getText().toString());
        }
        return valid;
    }

    public void setPanelMac(String myPanelMac) {
        // Strips colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF". etMacAddress must already
        // be set by setCallbacks, and the argument must not be null.
        String mac =  myPanelMac.replace(":", "");
        etMacAddress.setText(mac);
    }
}
