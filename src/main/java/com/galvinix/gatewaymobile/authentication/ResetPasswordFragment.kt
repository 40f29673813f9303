/*
 * Runs a change-password screen: it collects the old, new and confirmation passwords, checks them
 * locally, then posts a change request on the app event bus and waits for a completion event.
 * initView binds views and the button handlers when the view is inflated. onStart attaches focus,
 * text and keyboard listeners that force-unwrap those views, so it relies on initView having run
 * first. Bus registration happens in onCreate and again in each onStart, and is dropped in onStop,
 * so the result event is handled only while registered. On success the screen navigates to the
 * login destination; on failure it shows a toast.
 */
package com.galvinix.gatewaymobile.authentication

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.EventChangePassword
import com.galvinix.gateway.suricataCore.events.EventChangePasswordDone
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.util.hideKeyboard
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.SimpleOnTextWatcher
import com.galvinix.gatewaymobile.global.Util
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ResetPasswordFragment : Fragment() {

    /**
     * Each input is paired with its wrapper layout, which is where validation errors are shown.
     * All of these are null until initView runs.
     */
    private var oldPasswordInput: TextInputEditText? = null
    private var oldPasswordWrapper: TextInputLayout? = null
    private var newPasswordInput: TextInputEditText? = null
    private var newPasswordWrapper: TextInputLayout? = null
    private var confirmPasswordInput: TextInputEditText? = null
    private var confirmPasswordWrapper: TextInputLayout? = null
    private var resetPasswordBtn: Button? = null
    private var progressBar: ProgressBar? = null
    private var btnPasswordInfo: ImageButton? = null

    companion object {
        const val TAG = "ResetPasswordFragment"
    }

    /**
     * requireView throws if the fragment has no view yet, so this must only be called between
     * onCreateView and view destruction.
     */
    fun navController(): NavController = Navigation.findNavController(requireView())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are only checked for presence; no value is read from them.
        arguments?.let {
            Log.d(TAG, "")
        }
        // Registering here covers the time before the first onStart. The guard in
        // registerSubscribers makes the later call in onStart a no-op while still registered.
        registerSubscribers()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_reset_password, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View?) {
        progressBar = view?.findViewById(R.id.resetPasswordPB)
        oldPasswordInput = view?.findViewById(R.id.et_old_password_reset)
        oldPasswordWrapper = view?.findViewById(R.id.text_inputl_old_password_reset)
        newPasswordInput = view?.findViewById(R.id.et_new_password_reset)
        newPasswordWrapper = view?.findViewById(R.id.text_inputl_new_password_reset)
        confirmPasswordInput = view?.findViewById(R.id.et_confirm_password_reset)
        confirmPasswordWrapper = view?.findViewById(R.id.text_inputl_confirm_password_reset)

        resetPasswordBtn = view?.findViewById(R.id.btnResetPassword)
        resetPasswordBtn?.setOnClickListener {
            // The request is sent only after every check passes. Only the old and new passwords go
            // into the event, because the confirmation has already been matched against the new
            // one.
            if (validateInput()) {
                // The spinner stays visible until onEvent hides it when the completion event
                // arrives.
                progressBar?.visibility = View.VISIBLE
                post(EventChangePassword(oldPasswordInput!!.text.toString(), newPasswordInput!!.text.toString()))

            }
        }

        btnPasswordInfo = view?.findViewById(R.id.btnPasswordInfo)
        btnPasswordInfo?.setOnClickListener {
            showPasswordInfoDlg()
        }

    }

    private fun showPasswordInfoDlg() {
        val dlg = Dialog(requireActivity())
        dlg.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Because the dialog is not cancelable, back and outside taps do not close it; only the
        // dismiss button does.
        dlg.setCancelable(false)
        dlg.setContentView(R.layout.custom_info_dialog)

        val title = dlg.findViewById<TextView>(R.id.tvTitleDlg)
        title.text = getString(R.string.password_rules_title)

        val text = dlg.findViewById<TextView>(R.id.tvTextDlg)
        text.text = getString(R.string.password_rules)

        dlg.findViewById<Button>(R.id.btnDismissCustomDialog).apply {
            setOnClickListener {
                dlg.dismiss()
            }
        }
        dlg.show()
    }

    override fun onStart() {
        super.onStart()
        // Subscribers are dropped in onStop, so re-register when the fragment becomes visible again
        registerSubscribers()
        setInputAndWrapper(oldPasswordInput, oldPasswordWrapper)
        setInputAndWrapper(newPasswordInput, newPasswordWrapper)

        // Returning true consumes the Next action, so the keyboard closes and focus is not moved
        // to the following field.
        oldPasswordInput!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                Util.closeKeyboard(oldPasswordInput)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        newPasswordInput!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                Util.closeKeyboard(newPasswordInput)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }

        confirmPasswordInput!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                Util.closeKeyboard(confirmPasswordInput)
                return@setOnEditorActionListener true
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * A field's error is cleared as soon as the field gains focus or its text changes, so a
     * message set by validateInput disappears once the user starts fixing it.
     */
    private fun setInputAndWrapper(input: TextInputEditText?, wrapper: TextInputLayout?) {
        input!!.onFocusChangeListener = View.OnFocusChangeListener { _, b ->
            if (b) wrapper!!.isErrorEnabled = false
        }
        input.addTextChangedListener(object : SimpleOnTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                wrapper!!.isErrorEnabled = false
            }
        })
    }

    override fun onStop() {
        // Unregistering here means a completion event posted while the fragment is stopped is not
        // delivered to it.
        unRegisterSubscribers()
        super.onStop()
    }

    private fun registerSubscribers() {
        // If App.get() or its eventBus is null, the comparison yields null rather than false, so
        // no registration is attempted.
        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
            Log.i(TAG, this.javaClass.simpleName + " - register")
        }
    }

    private fun unRegisterSubscribers() {
        // The same null handling applies here, so a missing bus is simply skipped.
        if (App.get()?.eventBus?.isRegistered(this) == true) {
            App.get()?.eventBus?.unregister(this)
            Log.i(TAG, this.javaClass.simpleName + " - unregister")
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one error is shown at a time.
     * For example, if the old password is empty and the confirmation also mismatches, only the
     * old-password error appears. A null text returns false without showing any message.
     */
    private fun  validateInput(): Boolean {

        if (oldPasswordInput!!.text == null) {
            return false
        }

        if (newPasswordInput!!.text == null) {
            return false
        }

        if (confirmPasswordInput!!.text == null) {
            return false
        }

        if (TextUtils.isEmpty(oldPasswordInput!!.text.toString())) {
            oldPasswordWrapper!!.error = Util.getString(R.string.error_empty)
            oldPasswordWrapper!!.isErrorEnabled = true
            return false
        }

        if (TextUtils.isEmpty(newPasswordInput!!.text.toString())) {
            newPasswordWrapper!!.error = Util.getString(R.string.error_empty)
            newPasswordWrapper!!.isErrorEnabled = true
            return false
        }

        if (TextUtils.isEmpty(confirmPasswordInput!!.text.toString())) {
            confirmPasswordWrapper!!.error = Util.getString(R.string.error_empty)
            confirmPasswordWrapper!!.isErrorEnabled = true
            return false
        }

        val confirmPass = confirmPasswordInput!!.text.toString()
        // The comparison is exact, with no trimming and case mattering, so "abc " does not match
        // "abc".
        if (confirmPass != newPasswordInput!!.text.toString()) {
            confirmPasswordWrapper!!.error = Util.getString(R.string.error_passwords_dont_match)
            confirmPasswordWrapper!!.isErrorEnabled = true
            return false
        }

        return true
    }

    private fun closeAllInputKeyboard() {
        oldPasswordInput?.let { hideKeyboard(it) }
        newPasswordInput?.let { hideKeyboard(it) }
        confirmPasswordInput?.let { hideKeyboard(it) }
    }

    /**
     * MAIN_ORDERED delivers the event on the main thread and always queues it, even when it is
     * posted from the main thread, so the handler runs after the current work finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventChangePasswordDone) {
        progressBar?.visibility = View.INVISIBLE
        if (event.success) {
            // This only navigates after a successful change, and it needs the fragment's view to
            // still exist.
            navController().navigate(R.id.newLoginFragment)
        } else {
            // A null error falls back to a generic failure string; otherwise the toast shows the
            // error's toString text.
            if (event.error == null) {
                toastShort(Util.getString(R.string.failed))
            } else {
                toastShort(event.error.toString())
            }
        }
    }
}
