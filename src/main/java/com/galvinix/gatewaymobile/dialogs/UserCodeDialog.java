/*
 * Shows a passcode prompt that accepts the code from either the OK button or the keyboard's Next
 * action. Input is checked in three steps: non-empty, digits only, then the caller's validate
 * predicate. The first failure is shown as an error on the wrapper, and typing or refocusing the
 * field clears it. Only a code that passes all three checks reaches onDone, after which the
 * keyboard is closed and the dialog dismissed.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.global.CollectionUtil;
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher;
import com.galvinix.gatewaymobile.global.Util;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class UserCodeDialog extends Dialog {

    /**
     * Receives the accepted code; its return value is ignored.
     */
    private final CollectionUtil.Function<String, Void> onDone;
    /**
     * Caller-supplied check, run only after the code is known to be non-empty and all digits.
     */
    private final CollectionUtil.Predicate<String> validate;

    private TextInputLayout passcodeWrapper;
    private TextInputEditText passcodeInput;

    public UserCodeDialog(Context context, CollectionUtil.Predicate<String> validate, CollectionUtil.Function<String, Void> onDone) {
        super(context);
        this.validate = validate;
        this.onDone = onDone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_enter_user_code);
        // Both the window background and the decor view are made transparent, so only the layout's
        // own background shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        passcodeInput = findViewById(R.id.passcodeInput);
        passcodeWrapper = findViewById(R.id.passcodeWrapper);
    }

    @Override
    public void onStart() {
        super.onStart();
        passcodeInput.requestFocus();
        passcodeInput.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus)
                passcodeWrapper.setErrorEnabled(false);
        });
        passcodeInput.addTextChangedListener(new SimpleOnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passcodeWrapper.setErrorEnabled(false);
            }
        });
        // Only the Next action submits; passing back trySubmit's result marks the action as
        // consumed when the code was accepted and leaves it to default handling otherwise.
        passcodeInput.setOnEditorActionListener((view, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                return trySubmit();
            }
            return false;
        });
        findViewById(R.id.btnOkay).setOnClickListener(view -> trySubmit());
        findViewById(R.id.btnCancel).setOnClickListener(view -> {
            Util.closeKeyboard(passcodeInput);
            dismiss();
        });
        // Touching outside does not close the prompt, so a stray tap cannot discard the typed
        // code.
        setCanceledOnTouchOutside(false);
        Util.showKeyboard(passcodeInput);
    }

    /**
     * Returns true only once the code was accepted, onDone was called and the dialog dismissed.
     */
    private boolean trySubmit() {
        if(validateInput()) {
            Util.closeKeyboard(passcodeInput);
            onDone.apply(passcodeInput.getText().toString());
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Checks run in order and stop at the first failure, so for input 12a3 the digits error shows
     * and validate is never called. Each failure sets the message and enables the error display.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(passcodeInput.getText().toString())) {
            passcodeWrapper.setError(Util.getString(R.string.error_usercode_empty));
            passcodeWrapper.setErrorEnabled(true);
            return false;
        } else if (!TextUtils.isDigitsOnly(passcodeInput.getText().toString())) {
            passcodeWrapper.setError(Util.getString(R.string.error_usercode_not_digits));
            passcodeWrapper.setErrorEnabled(true);
            return false;
        } else if (!validate.apply(passcodeInput.getText().toString())) {
            passcodeWrapper.setError(Util.getString(R.string.error_usercode_wrong));
            passcodeWrapper.setErrorEnabled(true);
            return false;
        }
        return true;
    }

}
