/*
 * Shows a sign-in dialog that collects a user name and password, requires both to be non-empty,
 * and then posts an EventTryLogin with them before closing itself. onCreate sets the layout and
 * looks up the views, and onStart then wires the listeners to them, so the fields must be found
 * before onStart runs. An error shown on a field's wrapper is cleared as soon as that field gains
 * focus or its text changes. Cancel hides the keyboard and dismisses the dialog without posting
 * anything.
 */
package com.galvinix.gatewaymobile.access_requests

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.inputmethod.EditorInfo
import android.widget.ProgressBar
import com.galvinix.gateway.suricataCore.events.EventTryLogin
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.util.hideKeyboard
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher
import com.galvinix.gatewaymobile.global.Util
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

open class LoginDlg(context: Context) : Dialog(context) {

    companion object {
        const val TAG = "LoginDlg"
    }

    private var usernameWrapper : TextInputLayout? = null
    private var usernameInput : TextInputEditText? = null

    private var passwordWrapper : TextInputLayout? = null
    private var passwordInput : TextInputEditText? = null
    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_login)
        // Both the window and its decor view are made transparent, so only the layout's own
        // drawing shows.
        window!!.setBackgroundDrawableResource(R.color.transparent)
        window!!.decorView.setBackgroundColor(0)

        usernameInput = findViewById(R.id.usernameInput)
        usernameWrapper = findViewById(R.id.usernameWrapper)
        passwordInput = findViewById(R.id.passwordInput)
        passwordWrapper = findViewById(R.id.passwordWrapper)
        progressBar = findViewById(R.id.loginPB)

    }

    override fun onStart() {
        super.onStart()

        // Both calls run on every onStart, so showing the dialog again attaches the listeners
        // again.
        setInputAndWrapper(usernameInput, usernameWrapper)
        setInputAndWrapper(passwordInput, passwordWrapper)

        // "Next" on the password field only hides the keyboard
        passwordInput!!.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                // Returning true consumes the action, so focus does not move on. Any other action
                // returns false and gets the default handling.
                EditorInfo.IME_ACTION_NEXT -> {
                    Util.closeKeyboard(passwordInput)
                    true
                }
                else -> false
            }
        }

        findViewById<View>(R.id.confirmLoginBtn).setOnClickListener {
            trySubmit()
        }

        findViewById<View>(R.id.cancelLoginBtn).setOnClickListener {
            closeAllInputKeyboard()
            dismiss()
        }

        // The dialog can then only be closed by its buttons or by back.
        setCanceledOnTouchOutside(false)

        Util.showKeyboard(usernameInput)
    }


    /**
     * Both arguments must be non-null: the !! throws if the layout lacked the view ids looked up
     * in onCreate.
     */
    private fun setInputAndWrapper(input: TextInputEditText?, wrapper: TextInputLayout?) {
        input!!.onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                wrapper!!.isErrorEnabled = false
            }
        }
        input.addTextChangedListener(object : SimpleOnTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                wrapper!!.isErrorEnabled = false
            }
        })
    }


    /**
     * If validation fails, an error is shown and false is returned with nothing posted. For
     * example, user "u1" with an empty password sets the error on the password wrapper only. The
     * click listener ignores the result.
     */
    private fun trySubmit() : Boolean {
        if (validateInput()) {
            closeAllInputKeyboard()
            val username = usernameInput!!.text
            val password = passwordInput!!.text
            if (username != null && password != null) {
                val studioUserName = username.toString()
                val studioPassword = password.toString()

                // The dialog is dismissed right after, so the spinner shows only for as long as
                // the dialog stays up.
                progressBar?.visibility = View.VISIBLE
                post(EventTryLogin(studioUserName, studioPassword, false))
                dismiss()
            }
            return true
        }
        return false
    }

    /**
     * The user name is checked first. If both fields are empty, only the user-name error is shown
     * until that field is filled and submit is pressed again. A null text returns false and shows
     * no error.
     */
    private fun validateInput(): Boolean {
        val username = usernameInput!!.text
        val password = passwordInput!!.text

        if (username != null && password != null) {
            if (TextUtils.isEmpty(username.toString())) {
                usernameWrapper!!.setError(Util.getString(R.string.error_empty))
                usernameWrapper!!.isErrorEnabled = true
                return false
            }
            if (TextUtils.isEmpty(password.toString())) {
                passwordWrapper!!.setError(Util.getString(R.string.error_empty))
                passwordWrapper!!.isErrorEnabled = true
                return false
            }
            return true
        }
        return false
    }

    /**
     * Each field goes through ?., so a field that was never found is skipped.
     */
    private fun closeAllInputKeyboard() {
        usernameInput?.let {
            hideKeyboard(it)
        }
        passwordInput?.let {
            hideKeyboard(it)
        }
    }

}
