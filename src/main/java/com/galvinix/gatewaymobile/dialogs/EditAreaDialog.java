/*
 * Shows a form prefilled from an AreaModel with its name, exit delay and stay-exit delay, plus a
 * user id field, and sends the edited values to the areas API for the current panel. onCreate
 * inflates the layout and fills the fields, and onStart wires the error clearing, the Done and
 * Cancel buttons and the keyboard's next action. trySubmit runs validateInput and then calls
 * updateAreaConfig through NetworkManager.promise. On success the response values are written back
 * into the same AreaModel, which is then handed to onDone; on either outcome the dialog dismisses
 * itself. Both onCreate and trySubmit check that UserSession holds a current panel, whose id the
 * request needs.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.CollectionUtil;
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher;
import com.galvinix.gatewaymobile.global.Util;
import com.galvinix.gatewaymobile.models.AreaModel;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.Area;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class EditAreaDialog extends Dialog {

    private TextInputEditText nameInput;
    private TextInputLayout nameWrapper;
    private TextInputEditText exitInput;
    private TextInputLayout exitWrapper;
    private TextInputEditText stayExitInput;
    private TextInputLayout stayExitWrapper;
    private TextInputEditText userIdInput;
    private TextInputLayout userIdWrapper;

    /**
     * Shared with the caller: the success callback changes this same object before passing it to
     * onDone, so the caller's model ends up holding the server's values.
     */
    private final AreaModel area;
    /**
     * Called only after a successful update, with the updated area; its Void result is ignored.
     */
    private final CollectionUtil.Function<AreaModel, Void> onDone;

    public EditAreaDialog(Context context, AreaModel area, CollectionUtil.Function<AreaModel, Void> onDone) {
        super(context);

        this.area = area;
        this.onDone = onDone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_edit_area);

        // The window may be null, so it is checked first; making both backgrounds transparent lets
        // only the layout's own background show.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }

        nameInput = findViewById(R.id.nameInput);
        nameWrapper = findViewById(R.id.nameWrapper);
        exitInput = findViewById(R.id.exitDelayInput);
        exitWrapper = findViewById(R.id.exitDelayWrapper);
        stayExitInput = findViewById(R.id.stayExitInput);
        stayExitWrapper = findViewById(R.id.stayExitWrapper);
        userIdInput = findViewById(R.id.userIdInput);
        userIdWrapper = findViewById(R.id.userIdWrapper);

        nameInput.setText(area.getName());
        // Appending "" turns the delay into a String, so setText shows the number rather than
        // treating an int argument as a string resource id.
        exitInput.setText(area.getExitDelayTime() + "");
        stayExitInput.setText(area.getStayExitDelayTime() + "");

        // Without a current panel there is no panel id to send, so the dialog closes straight
        // after setup.
        if (UserSession.getInstance().getCurrentPanel() == null) this.dismiss();
    }

    @Override
    public void onStart() {
        super.onStart();

        setInputAndWrapper(nameInput, nameWrapper);
        setInputAndWrapper(exitInput, exitWrapper);
        setInputAndWrapper(stayExitInput, stayExitWrapper);
        setInputAndWrapper(userIdInput, userIdWrapper);

        // The keyboard's next action on the last field submits the form. Returning trySubmit's
        // result marks the action as handled only when validation passed and the request was sent;
        // otherwise the default IME behaviour runs.
        userIdInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                return trySubmit();
            } else return false;
        });

        findViewById(R.id.btnDone).setOnClickListener(v -> trySubmit());

        findViewById(R.id.btnCancel).setOnClickListener(v -> {
            closeAllInputKeyboard();
            dismiss();
        });

        // A tap outside does not close the dialog, so it closes only through Cancel or after a
        // request finishes.
        setCanceledOnTouchOutside(false);

        Util.showKeyboard(nameInput);
    }

    /**
     * An error set by validateInput stays visible until the user focuses that field or changes its
     * text, and either event clears it.
     */
    private void setInputAndWrapper(TextInputEditText input, TextInputLayout wrapper) {
        input.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                wrapper.setErrorEnabled(false);
            }
        });

        input.addTextChangedListener(new SimpleOnTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wrapper.setErrorEnabled(false);
            }
        });
    }

    private void closeAllInputKeyboard() {
        Util.closeKeyboard(nameInput);
        Util.closeKeyboard(exitInput);
        Util.closeKeyboard(stayExitInput);
    }

    /**
     * Returns true as soon as the request has been sent, not when it succeeds; the outcome arrives
     * later in done or fail.
     */
    private boolean trySubmit() {
        if (
            nameInput.getText() != null &&
            exitInput.getText() != null &&
            userIdInput.getText() != null &&
            stayExitInput.getText() != null &&
            validateInput() &&
            UserSession.getInstance().getCurrentPanel() != null
        ) {
            closeAllInputKeyboard();

            // Area carries the model's id, the typed name and both parsed delays; each safeParse
            // call gets the model's current delay as its fallback, after validateInput has already
            // required digits in 0–255.
            NetworkManager.promise(NetworkManager.get().getAreasApi().updateAreaConfig(
                userIdInput.getText().toString(),
                UserSession.getInstance().getCurrentPanel().getId(),
                area.getId(),
                new Area(
                    area.getId(),
                    nameInput.getText().toString(),
                    Util.safeParse(exitInput.getText().toString(), area.getExitDelayTime()),
                    Util.safeParse(stayExitInput.getText().toString(), area.getStayExitDelayTime())
                )
            )).done(areaResponse -> {
                // Update model and call `onDone`
                area.setName(areaResponse.name);
                // The delays are taken from the response rather than from the typed text, so the
                // model reflects what the server returned.
                area.setCurrent_exit_delay(areaResponse.exitDelay);
                area.setCurrent_stay_exit_delay(areaResponse.stayExitDelay);

                onDone.apply(area);
                dismiss();
            }).fail(error -> {
                // On failure the error is logged, a toast is shown and the dialog closes; the
                // model is left as it was and onDone is not called.
                Log.e(EditAreaDialog.class.getSimpleName(), "Failed to Edit area", error);
                Toast.makeText(getContext(), "Failed to Edit area", Toast.LENGTH_SHORT).show();
                dismiss();
            });

            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the fields in the order name, exit delay, stay-exit delay, user id and stops at the
     * first failure, so only one wrapper shows an error at a time. For example, an empty name
     * together with an exit delay of "300" reports only the name.
     */
    private boolean validateInput() {
        if (nameInput.getText() == null || TextUtils.isEmpty(nameInput.getText().toString())) {
            nameWrapper.setError(Util.getString(R.string.error_empty));
            nameWrapper.setErrorEnabled(true);

            return false;
        }

        if (exitInput.getText() == null || TextUtils.isEmpty(exitInput.getText().toString())) {
            exitWrapper.setError(Util.getString(R.string.error_empty));
            exitWrapper.setErrorEnabled(true);

            return false;
        } else if (!TextUtils.isDigitsOnly(exitInput.getText().toString())) {
            exitWrapper.setError(Util.getString(R.string.error_not_digits));
            exitWrapper.setErrorEnabled(true);

            return false;
        } else {
            // isDigitsOnly has already rejected signs, so only the -1 fallback can be negative.
            // For example, "300" passes the digit check but fails the range check, while "255" is
            // accepted.
            int outputnumber = Util.safeParse(exitInput.getText().toString(), -1);

            if (outputnumber < 0 || outputnumber > 255) {
                exitWrapper.setError(Util.getString(R.string.error_not_in_0_255_range));
                exitWrapper.setErrorEnabled(true);

                return false;
            }
        }

        if (stayExitInput.getText() == null || TextUtils.isEmpty(stayExitInput.getText().toString())) {
            stayExitWrapper.setError(Util.getString(R.string.error_empty));
            stayExitWrapper.setErrorEnabled(true);

            return false;
        } else if (!TextUtils.isDigitsOnly(stayExitInput.getText().toString())) {
            stayExitWrapper.setError(Util.getString(R.string.error_not_digits));
            stayExitWrapper.setErrorEnabled(true);

            return false;
        } else {
            // Same 0–255 rule as the exit delay, applied to the stay-exit field.
            int outputnumber = Util.safeParse(stayExitInput.getText().toString(), -1);

            if (outputnumber < 0 || outputnumber > 255) {
                stayExitWrapper.setError(Util.getString(R.string.error_not_in_0_255_range));
                stayExitWrapper.setErrorEnabled(true);

                return false;
            }
        }

        // The user id text is only checked for emptiness; its content is passed unchanged as the
        // first argument of updateAreaConfig.
        if (userIdInput.getText() == null || TextUtils.isEmpty(userIdInput.getText().toString())) {
            userIdWrapper.setError(Util.getString(R.string.error_empty));
            userIdWrapper.setErrorEnabled(true);

            return false;
        }

        return true;
    }
}
