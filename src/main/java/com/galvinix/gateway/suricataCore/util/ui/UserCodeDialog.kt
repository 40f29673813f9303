/*
 * Shows a dialog that collects a code, checks it with the caller's validate function and hands the
 * accepted text to onDone before dismissing. Listeners are wired in onStart: the keyboard's Next
 * action and the confirm button both go through trySubmit, which runs validateInput. Typing in the
 * field or refocusing it hides any error already shown. Cancel closes the keyboard and dismisses
 * without calling onDone.
 */
package com.galvinix.gateway.suricataCore.util.ui

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.util.closeKeyboard
import com.galvinix.gateway.suricataCore.util.getString
import com.galvinix.gateway.suricataCore.util.showKeyboard
import com.galvinix.gateway.suricataCore.util.simple_callback.SimpleTextWatcher
import kotlinx.android.synthetic.main.dialog_usercode.*

class UserCodeDialog(context: Context?, val validate: (String) -> Boolean, val onDone: (String) -> Unit) : Dialog(context!!) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_usercode)
        // Both the window background and the decor view are made transparent, so only the layout's
        // own drawing shows.
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onStart() {
        super.onStart()
        passcodeInput.requestFocus()
        passcodeInput.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                passcodeWrapper.isErrorEnabled = false
            }
        }
        passcodeInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                passcodeWrapper.isErrorEnabled = false
            }
        })
        // Returning true from trySubmit marks the Next action as handled; any other action, or a
        // failed check, returns false.
        passcodeInput.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_NEXT -> trySubmit()
                else -> false
            }
        }
        confirmPasscodeButton.setOnClickListener { trySubmit() }
        cancelPasscodeButton.setOnClickListener {
            passcodeInput.closeKeyboard()
            dismiss()
        }
        setCanceledOnTouchOutside(false)
        passcodeInput.showKeyboard()
    }

    private fun trySubmit(): Boolean {
        return if (validateInput()) {
            passcodeInput.closeKeyboard()
            onDone(passcodeInput.text.toString())
            dismiss()
            true
        } else {
            false
        }
    }

    // Checks run in order and stop at the first failure, each setting its own message: empty, then
    // shorter than four (for example "123" fails as short), then rejected by validate, which is
    // only reached for inputs of four or more characters.
    private fun validateInput(): Boolean {
        when {
            passcodeInput.text.toString().isEmpty() -> {
                passcodeWrapper.error = getString(R.string.error_usercode_empty)
                passcodeWrapper.isErrorEnabled = true
            }
            passcodeInput.text.toString().length < 4 -> {
                passcodeWrapper.error = getString(R.string.error_usercode_short)
                passcodeWrapper.isErrorEnabled = true
            }
            !validate(passcodeInput.text.toString()) -> {
                passcodeWrapper.error = getString(R.string.error_usercode_wrong)
                passcodeWrapper.isErrorEnabled = true
            }
            else -> return true
        }
        return false
    }

    companion object {
        private const val TAG = "UserCodeDialog"
    }
}
