/*
 * Renames a zone, an output or a keypad on the current panel. The constructor takes all three
 * models, and the first non-null one, checked as zone, then output, then keypad, decides both
 * which name prefills the form in onCreate and which API trySubmit calls. The text of the user id
 * field is sent with each request. On a successful response the chosen model's name is set from
 * the server's reply and onDone receives that name; on either outcome the dialog dismisses itself.
 * onStart wires error clearing and the Done and Cancel buttons, and opens the keyboard on the name
 * field.
 */
package com.galvinix.gatewaymobile.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinix.gatewaymobile.R;
import com.galvinix.gatewaymobile.classes.UserSession;
import com.galvinix.gatewaymobile.global.CollectionUtil;
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher;
import com.galvinix.gatewaymobile.global.Util;
import com.galvinix.gatewaymobile.models.KeypadModel;
import com.galvinix.gatewaymobile.models.OutputModel;
import com.galvinix.gatewaymobile.models.ZoneModel;
import com.galvinix.gatewaymobile.network.NetworkManager;
import com.galvinix.gatewaymobile.network.model.response.Keypad;
import com.galvinix.gatewaymobile.network.model.response.Output;
import com.galvinix.gatewaymobile.network.model.response.Zone;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class EditDeviceNameDialog extends Dialog {

    private TextInputEditText nameInput;
    private TextInputLayout nameWrapper;
    private TextInputEditText userIdInput;
    private TextInputLayout userIdWrapper;

    /**
     * At least one of these three must be non-null: when zone and output are both null, onCreate
     * reads the keypad's name directly.
     */
    private final ZoneModel zone;
    private final OutputModel output;
    private final KeypadModel keypad;
    /**
     * Receives the name from the server response, not the text typed into the form.
     */
    private final CollectionUtil.Function<String, Void> onDone;

    public EditDeviceNameDialog(
        Context context,
        ZoneModel zone,
        OutputModel output,
        KeypadModel keypad,
        CollectionUtil.Function<String, Void> onDone
    ) {
        super(context);

        this.zone = zone;
        this.output = output;
        this.keypad = keypad;
        this.onDone = onDone;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename_device);

        // requireNonNull throws NullPointerException if there is no window, and the next line uses
        // the same window.
        Objects.requireNonNull(getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        nameInput = findViewById(R.id.nameInput);
        nameWrapper = findViewById(R.id.nameWrapper);
        userIdInput = findViewById(R.id.userIdInput);
        userIdWrapper = findViewById(R.id.userIdWrapper);

        // Sets the precedence used again in trySubmit. For example, if both a zone and an output
        // are passed, the zone's name is shown and only the zones API is called.
        if (zone != null) {
            nameInput.setText(zone.getName());
        } else if (output != null) {
            nameInput.setText(output.getName());
        } else {
            nameInput.setText(keypad.getName());
        }

        // Posting dismiss to the decor view defers it until after onCreate has returned, instead
        // of closing the dialog while it is still being created.
        if (UserSession.getInstance().getCurrentPanel() == null) getWindow().getDecorView().post(this::dismiss);
    }

    @Override
    public void onStart() {
        super.onStart();

        setInputAndWrapper(nameInput, nameWrapper);
        setInputAndWrapper(userIdInput, userIdWrapper);

        // The next action on the user id field only hides the keyboard and consumes the event;
        // sending the request still needs the Done button.
        userIdInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    Util.closeKeyboard(userIdInput);
                    handled = true;
                }

                return handled;
            }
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
     * An error set by validateInput stays visible until the user focuses that field or edits its
     * text.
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
        Util.closeKeyboard(userIdInput);
    }

    /**
     * Returns true whenever validation passes, because the request's outcome arrives later in done
     * or fail. The branch is chosen in the same zone, output, keypad order as in onCreate.
     */
    private boolean trySubmit() {
        if (validateInput()) {
            closeAllInputKeyboard();

            if (zone != null && userIdInput.getText() != null && nameInput.getText() != null) {
                // getCurrentPanel is read again when the request is built; onCreate has already
                // closed the dialog when no panel was set.
                NetworkManager.promise(NetworkManager.get().getZonesApi().updateZoneData(
                    userIdInput.getText().toString(),
                    UserSession.getInstance().getCurrentPanel().getId(),
                    zone.getId(),
                    new Zone(zone.getId(), nameInput.getText().toString())
                )).done(zoneResponse -> {
                    // Update model and call `onDone`
                    zone.setName(zoneResponse.name);

                    // Passing the server's name means the caller receives the stored value, even
                    // if it differs from what was typed.
                    onDone.apply(zoneResponse.name);
                    dismiss();
                }).fail(error -> {
                    // On failure the error is logged, a toast is shown and the dialog closes; the
                    // model's name is left unchanged and onDone is not called.
                    Log.e(EditDeviceNameDialog.class.getSimpleName(), "Failed to Edit Zone", error);
                    Toast.makeText(getContext(), "Failed to Edit Zone", Toast.LENGTH_SHORT).show();
                    dismiss();
                });
            } else if (output != null && userIdInput.getText() != null && nameInput.getText() != null) {
                // The user id text is sent as the owner argument, just as the zone and keypad
                // branches send it as their first argument.
                String ownerId = userIdInput.getText().toString();

                NetworkManager.promise(NetworkManager.get().getOutputsApi().updateOutputData(
                    ownerId,
                    UserSession.getInstance().getCurrentPanel().getId(),
                    output.getId(),
                    new Output(output.getId(), nameInput.getText().toString())
                )).done(outputResponse -> {
                    // Update model and call `onDone`
                    output.setName(outputResponse.name);

                    onDone.apply(outputResponse.name);
                    dismiss();
                }).fail(error -> {
                    Log.e(EditDeviceNameDialog.class.getSimpleName(), "Failed to Edit Output", error);
                    Toast.makeText(getContext(), "Failed to Edit Output", Toast.LENGTH_SHORT).show();
                    dismiss();
                });
            } else if (keypad != null && userIdInput.getText() != null && nameInput.getText() != null) {
                NetworkManager.promise(NetworkManager.get().getKeypadsApi().updateKeypadData(
                    userIdInput.getText().toString(),
                    UserSession.getInstance().getCurrentPanel().getId(),
                    keypad.getId(),
                    new Keypad(keypad.getId(), nameInput.getText().toString())
                )).done(keypadResponse -> {
                    // Update model and call `onDone`
                    keypad.setName(keypadResponse.name);

                    onDone.apply(keypadResponse.name);
                    dismiss();
                }).fail(error -> {
                    Log.e(EditDeviceNameDialog.class.getSimpleName(), "Failed to Edit Keypad", error);
                    Toast.makeText(getContext(), "Failed to Edit Keypad", Toast.LENGTH_SHORT).show();
                    dismiss();
                });
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * A null Editable returns false without showing any error. Otherwise an empty name is reported
     * before an empty user id, so only one wrapper shows an error at a time.
     */
    private boolean validateInput() {
        if (nameInput.getText() == null || userIdInput.getText() == null) {
            return false;
        }

        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            nameWrapper.setError(Util.getString(R.string.error_empty));
            nameWrapper.setErrorEnabled(true);

            return false;
        }

        if (TextUtils.isEmpty(userIdInput.getText().toString())) {
            userIdWrapper.setError(Util.getString(R.string.error_empty));
            userIdWrapper.setErrorEnabled(true);

            return false;
        }

        return true;
    }
}
