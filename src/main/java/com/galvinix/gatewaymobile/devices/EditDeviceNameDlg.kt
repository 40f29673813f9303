/*
 * Dialog that renames a zone, output or keypad, reading the name from the zone first, then the
 * output, then the keypad. It asks for the new name and a user id. Views are bound and the name is
 * prefilled in onCreate, and listeners are attached in onStart. Save validates that both fields
 * are non-empty, writes the name into the device object and posts the matching update request with
 * the user id. Cancel posts a canceled event carrying the typed name. The dialog closes itself at
 * once when no current panel is set.
 */
package com.galvinix.gatewaymobile.devices

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import com.galvinix.gateway.suricataCore.components.DataRepo
import com.galvinix.gateway.suricataCore.events.EventEditDeviceNameCanceled
import com.galvinix.gateway.suricataCore.events.EventUpdateKeypadRequest
import com.galvinix.gateway.suricataCore.events.EventUpdateOutputRequest
import com.galvinix.gateway.suricataCore.events.EventUpdateZoneRequest
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.network.model.response.Keypad
import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.util.hideKeyboard
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher
import com.galvinix.gatewaymobile.global.Util
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

open class EditDeviceNameDlg constructor(context: Context) : Dialog(context) {
    /**
     * At least one of zone, output or keypad must be non-null, otherwise onCreate fails on
     * keypad!! while prefilling the name.
     */
    constructor(context: Context, zone: Zone? = null, output: Output? = null, keypad: Keypad? = null) : this(context) {
        this.zone = zone
        this.output = output
        this.keypad = keypad
    }

    private var nameInput: TextInputEditText? = null
    private var nameWrapper: TextInputLayout? = null
    private var userIdInput: TextInputEditText? = null
    private var userIdWrapper: TextInputLayout? = null
    private var progressBar: ProgressBar? = null

    private var zone: Zone? = null
    private var output: Output? = null
    private var keypad: Keypad? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_device_name)

        // The window background and decor colour are both made transparent, so only the layout's
        // own content is drawn.
        window!!.setBackgroundDrawableResource(R.color.transparent)
        window!!.decorView.setBackgroundColor(0)

        nameInput = findViewById(R.id.nameInput)
        nameWrapper = findViewById(R.id.nameWrapper)
        userIdInput = findViewById(R.id.userIdInput)
        userIdWrapper = findViewById(R.id.userIdWrapper)
        progressBar = findViewById(R.id.editDeviceNamePB)

        // name comes from the zone, else the output, else the keypad
        nameInput?.let { nameInput ->
            if (zone != null) nameInput.setText(zone!!.name)
            else if (output != null) nameInput.setText(output!!.name)
            else nameInput.setText(keypad!!.name)
        }

        // Checked after the views are bound, so the dialog dismisses before any listener is
        // attached.
        if (DataRepo.get().currentPanel == null)
            dismiss()
    }

    override fun onStart() {
        super.onStart()

        setInputAndWrapper(nameInput, nameWrapper)
        setInputAndWrapper(userIdInput, userIdWrapper)

        // Pressing Next on the user id field hides the keyboard and consumes the action by
        // returning true; any other action returns false and gets default handling.
        userIdInput!!.setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_NEXT) {
                userIdInput?.let { hideKeyboard(it) }
                true
            } else
                false
        }

        findViewById<View>(R.id.btnSave).setOnClickListener { trySubmit() }
        findViewById<View>(R.id.btnCancel).setOnClickListener {
            closeAllInputKeyboard()
            // The canceled event carries the name as currently typed, not the device's stored
            // name.
            post(EventEditDeviceNameCanceled(nameInput!!.text.toString()))
            dismiss()
        }

        // Touches outside the dialog are ignored, so Save or Cancel are the intended ways out.
        setCanceledOnTouchOutside(false)
        Util.showKeyboard(nameInput)
    }

    // set input listeners to hide wrapper's error
    private fun setInputAndWrapper(input: TextInputEditText?, wrapper: TextInputLayout?) {
        // Focusing the field or typing in it clears any error that validateInput put on the
        // wrapper.
        input!!.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) wrapper!!.isErrorEnabled = false
        }
        input.addTextChangedListener(object : SimpleOnTextWatcher() {
            override fun onTextChanged(text: CharSequence, arg1: Int, arg2: Int, arg3: Int) {
                wrapper!!.isErrorEnabled = false
            }
        })
    }

    // hide all inputs' keyboard
    private fun closeAllInputKeyboard() {
        nameInput?.apply { hideKeyboard(this) }
        userIdInput?.apply { hideKeyboard(this) }
    }

    /**
     * Returns true only when validation passes. The zone branch runs first, then the output
     * branch, and the first one that applies returns. For example, with both a zone and an output,
     * only the zone is renamed. The keypad branch does not return itself and falls through to the
     * common dismiss below.
     */
    private fun trySubmit(): Boolean {
        if (validateInput()) {
            closeAllInputKeyboard()

            // The name is written into the zone object itself before the request is posted, so any
            // holder of that object sees the new name immediately.
            zone?.let { zone ->
                userIdInput?.let { userIdInput ->
                    userIdInput.text?.let { userId ->
                        nameInput?.let { nameInput ->
                            nameInput.text?.let { name ->
                                zone.name = name.toString()
                                post(EventUpdateZoneRequest(userId.toString(), zone))
                                dismiss()
                                return true
                            }
                        }
                    }
                }
            }

            output?.let { output ->
                userIdInput?.let { userIdInput ->
                    userIdInput.text?.let { userId ->
                        nameInput?.let { nameInput ->
                            nameInput.text?.let { name ->
                                output.name = name.toString()
                                post(EventUpdateOutputRequest(userId.toString(), output))
                                dismiss()
                                return true
                            }
                        }
                    }
                }
            }

            keypad?.let { keypad ->
                userIdInput?.let { userIdInput ->
                    userIdInput.text?.let { userId ->
                        nameInput?.let { nameInput ->
                            nameInput.text?.let { name ->
                                keypad.name = name.toString()
                                post(EventUpdateKeypadRequest(userId.toString(), keypad))
                            }
                        }
                    }
                }
            }

            dismiss()
            return true
        } else {
            return false
        }
    }

    private fun validateInput(): Boolean {
        // Null text fails quietly, without setting an error on either wrapper.
        if (nameInput!!.text == null || userIdInput!!.text == null)
            return false

        // The name is checked before the user id, so only one error shows at a time; with both
        // fields empty, only the name field is flagged.
        if (TextUtils.isEmpty(nameInput!!.text.toString())) {
            nameWrapper!!.error = Util.getString(R.string.error_empty)
            nameWrapper!!.isErrorEnabled = true
            return false
        }

        if (TextUtils.isEmpty(userIdInput!!.text.toString())) {
            userIdWrapper!!.error = Util.getString(R.string.error_empty)
            userIdWrapper!!.isErrorEnabled = true
            return false
        }

        return true
    }

    companion object {
        const val TAG = "EditDeviceNameDlg"
    }
}
