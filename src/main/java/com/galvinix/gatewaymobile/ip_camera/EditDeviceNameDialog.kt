/*
 * Lets the user rename an IpCamera: the dialog opens prefilled with the camera's current name and
 * posts EventUpdateCamera with the camera and the typed text once the text is non-empty. Both the
 * Done key and the confirm button submit through trySubmit, which validates the text and shows an
 * error under the field on empty input. The error clears as soon as the field gains focus or its
 * text changes, and cancel hides the keyboard and dismisses.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.Button
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.EventUpdateCamera
import com.galvinix.gateway.suricataCore.network.model.response.IpCamera
import com.galvinix.gateway.suricataCore.util.closeKeyboard
import com.galvinix.gateway.suricataCore.util.getString
import com.galvinix.gateway.suricataCore.util.showKeyboard
import com.galvinix.gateway.suricataCore.util.simple_callback.SimpleTextWatcher
import com.galvinix.gatewaymobile.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

class EditDeviceNameDialog (context: Context, private val camera: IpCamera) : Dialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        // A null saved state is replaced with an empty Bundle before it reaches the superclass.
        super.onCreate(savedInstanceState ?: Bundle())
        setContentView(R.layout.dialog_edit_ip_camera_name)
        // The window and decor view are made transparent, so only the layout's own drawing shows.
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        val nameInput = findViewById<TextInputEditText>(R.id.nameInput)
        nameInput.setText(camera.getName())
    }

    override fun onStart() {
        super.onStart()
        // Custom logic for Edit Text and Submit button.
        setInputAndWrapper(
            input = findViewById(R.id.nameInput),
            wrapper = findViewById(R.id.nameWrapper)
        )

        // Enter-key submit.
        findViewById<TextInputEditText>(R.id.nameInput).setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                // Returns trySubmit's result, so Done is consumed only when the name is valid;
                // other actions return false and keep their default handling.
                EditorInfo.IME_ACTION_DONE -> trySubmit()
                else -> false
            }
        }

        // Button submit.
        findViewById<Button>(R.id.confirmPasscodeButton).setOnClickListener {
            trySubmit()
        }

        // Button cancel.
        findViewById<Button>(R.id.cancelPasscodeButton).setOnClickListener {
            findViewById<TextInputEditText>(R.id.nameInput).closeKeyboard()
            dismiss()
        }
        // Keep the dialog open on outside touches.
        setCanceledOnTouchOutside(false)

        // Show keyboard for field.
        findViewById<TextInputEditText>(R.id.nameInput).showKeyboard()
    }

    private fun setInputAndWrapper(input: TextInputEditText, wrapper: TextInputLayout) {
        // Focus listener to reset error.
        input.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) wrapper.isErrorEnabled = false
        }
        // Text watcher to reset error.
        input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                wrapper.isErrorEnabled = false
            }
        })
    }

    /**
     * Returns true after posting the update; it does not dismiss the dialog itself.
     */
    private fun trySubmit(): Boolean {
        if (validateInput()) {
            findViewById<TextInputEditText>(R.id.nameInput).closeKeyboard()
            // The text is sent as typed, without trimming. If the app or its eventBus is null
            // nothing is posted, yet true is still returned.
            App.get()?.eventBus?.post(EventUpdateCamera(camera, findViewById<TextInputEditText>(R.id.nameInput).text.toString()))
            return true
        }
        return false
    }

    /**
     * Only emptiness is checked: a name made of a single space has length 1 and passes.
     */
    private fun validateInput(): Boolean {
        // Check input empty.
        if (TextUtils.isEmpty(findViewById<TextInputEditText>(R.id.nameInput).text.toString())) {
            findViewById<TextInputLayout>(R.id.nameWrapper).apply {
                error = getString(R.string.error_empty)
                isErrorEnabled = true
            }
            return false
        }

        return true
    }
}
