/*
 * Wizard page for the panic-setting flow that asks for an account user and password, fills them in
 * from stored values, and hands them to PanicWidgetProcess once both are non-empty. setCallbacks
 * wires the fields, a password watcher, and focus listeners that hide the invalid-account notice.
 * toggleInvalidAccount lets the host show that notice again after a failed attempt.
 */
package com.galvinix.gatewaymobile.classes;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galvinix.gateway.suricataCore.persistence.EncryptedPrefs;
import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.GlobalMethods;
import com.galvinix.gatewaymobile.interfaces.CallToPanicSettingInterface;

public class WizardPanicSettingAccount extends WizardPanicSettingParent {

    private EditText etUserAccount, etPasswordAccount;
    private TextView tvInvalidAccount;
    
    public WizardPanicSettingAccount(Context context, CallToPanicSettingInterface callToPanicSettingInterface, int myResId, ViewFlipper container, PanicWidgetProcess panicWidgetProcess) {
        super(context, myResId, container,callToPanicSettingInterface,panicWidgetProcess);
        this.callToPanicSettingInterface.setAccountMode();
    }

    @Override
    public void setCallbacks() {
        etUserAccount= (EditText) myView.findViewById(R.id.etUserAccount);
        etPasswordAccount= (EditText) myView.findViewById(R.id.etPasswordAccount);
        // Must run before the password prefill below, because configEditTextWithPassword ends with
        // setText("") and would wipe a value set earlier.
        configEditTextWithPassword(etPasswordAccount);
        // "-1" is the default returned when nothing is stored, so only a saved user name is copied
        // in.
        if (!GlobalMethods.getStringInPreference("panicAccountUser", "-1").equals("-1")) {
            etUserAccount.setText(GlobalMethods.getStringInPreference("panicAccountUser", "-1"));
        }
        // The password comes from encrypted preferences, using the same "-1" marker for no saved
        // value.
        if (!EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.get().equals("-1")) {
            etPasswordAccount.setText(EncryptedPrefs.Str.PANIC_ACCOUNT_PASS.get());
        }
        tvInvalidAccount = (TextView) myView.findViewById(R.id.tvInvalidAccount);
        // Focusing either field hides the invalid-account notice, so a new attempt starts without
        // the old error.
        etUserAccount.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tvInvalidAccount.setVisibility(View.INVISIBLE);
            }
        });
        etPasswordAccount.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                tvInvalidAccount.setVisibility(View.INVISIBLE);
            }
        });
    }
    
    public void configEditTextWithPassword(EditText editText) {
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
                    editText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    editText.setSelection(s.length());
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    editText.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
        });
        editText.setText("");

    }
    
    @Override
    public void setMode() {
        this.callToPanicSettingInterface.setAccountMode();
    }

    @Override
    public boolean validFieldGetInfo() {
        // Checks the user first and returns at the first empty field, so at most one error is
        // shown per attempt.
        if(etUserAccount.getText().toString().length()<1){
            etUserAccount.setError(context.getString(R.string.emptyField_error));
            return false;
        }
        if(etPasswordAccount.getText().toString().length()<1){
            etPasswordAccount.setError(context.getString(R.string.emptyField_error));
            return false;
        }
        // Both values reach the process only after both fields hold at least one character.
        panicWidgetProcess.setCurrentUser(etUserAccount.getText().toString(),etPasswordAccount.getText().toString());
        return true;
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.INVISIBLE; it only works after
     * setCallbacks has found the notice.
     */
    public void toggleInvalidAccount(int option) {
        tvInvalidAccount.setVisibility(option);
    }
}
