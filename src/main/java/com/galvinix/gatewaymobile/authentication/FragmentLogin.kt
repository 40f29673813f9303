/*
 * Runs the sign-in screen. The button posts an EventTryLogin once both fields pass
 * validateEmptyFields. The result returns as an EventLoginDone on the event bus, delivered on the
 * main thread only between onStart and onStop. Success finishes the host activity, and failure
 * shows the invalid-account message. A broadcast with the action currentPackage +
 * ".account.invalid.info" shows the same message; its receiver is registered in onCreate and
 * unregistered in onDestroy. On the first onStart the fields are pre-filled from saved
 * preferences.
 */
package com.galvinix.gatewaymobile.authentication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.EventLoginDone
import com.galvinix.gateway.suricataCore.events.EventTryLogin
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gatewaymobile.GatewayMobile
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.fragments.FragmentParent
import com.galvinix.gatewaymobile.global.GlobalMethods
import com.segment.analytics.Analytics
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentLogin : FragmentParent() {

    /**
     * Keeps the pre-fill to one run per fragment instance, so text typed before a stop and restart
     * is not overwritten.
     */
    private var isFirstLoaded = true
    private var filter: IntentFilter? = null
    private var receiver: BroadcastReceiver? = null
    /**
     * Lets onDestroy unregister only a receiver that was registered: unregisterReceiver throws
     * IllegalArgumentException for one that was not.
     */
    private var isReceiverRegistered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come first, because receiver and filter stay null until it runs.
        createReceiver()

        // With no activity attached, neither the receiver registration nor the analytics event
        // happens.
        if (activity != null) {
            GlobalMethods.registerAppReceiver(requireActivity(), receiver, filter)
            isReceiverRegistered = true
            val analytics = Analytics.with(context)
            analytics.track("Login(/Forgot password/ Register/ Panel List) Fragment started")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        initView(view)
        return view
    }

    /**
     * Set in initView from onCreateView. Reading them before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var etUserAccount: EditText
    private lateinit var etPasswordAccount: EditText
    private lateinit var tvInvalidAccount: TextView

    private fun initView(view: View) {
        etUserAccount = view.findViewById(R.id.etUserAccount)
        etPasswordAccount = view.findViewById(R.id.etPasswordAccount)
        tvInvalidAccount = view.findViewById(R.id.tvInvalidAccount)
        view.findViewById<View>(R.id.btnlogin).setOnClickListener {
            // The message is hidden before each attempt, so only a new failure shows it again.
            if (GlobalMethods.validateEmptyFields(arrayOf(etUserAccount, etPasswordAccount), requireContext())) {
                tvInvalidAccount.visibility = View.INVISIBLE
                post(EventTryLogin(etUserAccount.text.toString(), etPasswordAccount.text.toString(), false))
            }
        }
    }

    /**
     * Signed in, the authentication screens are done; a refused sign-in shows the invalid account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventLoginDone) {
        if (event.success) {
            activity?.finish()
        } else {
            httpRequestAccountInvalid()
        }
    }

    override fun httpRequestAccountInvalid() {
        tvInvalidAccount.visibility = View.VISIBLE
        tvInvalidAccount.text = getString(R.string.invalid_user_pass)
    }

    private fun createReceiver() {
        filter = IntentFilter()
        // The action is built from the package name. If currentPackage is "a.b", only
        // "a.b.account.invalid.info" matches.
        filter!!.addAction(GatewayMobile.currentPackage + ".account.invalid.info")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Repeats the filter's action check before showing the message.
                if (GatewayMobile.currentPackage + ".account.invalid.info" == intent.action) {
                    httpRequestAccountInvalid()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // EventBus throws if an already registered subscriber registers again, so registration
        // happens only when absent.
        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
        }

        // The event-bus registration above still runs on every start. Only the pre-fill is limited
        // to the first start.
        if (!isFirstLoaded) {
            return
        }
        isFirstLoaded = false

        fillAccountFields()
    }

    override fun onStop() {
        // While stopped, the fragment is off the bus, so an EventLoginDone posted then is not
        // delivered to it.
        App.get()?.eventBus?.unregister(this)
        super.onStop()
    }

    override fun onDestroy() {
        if (isReceiverRegistered) {
            activity?.unregisterReceiver(receiver)
            isReceiverRegistered = false
        }
        super.onDestroy()
    }

    private fun fillAccountFields() {
        // "-1" is the fallback meaning nothing is saved. With a last user "u1", the password is
        // read from the key "rememberPassu1", and the field is filled only when that key is also
        // saved.
        val lastUser = GlobalMethods.getStringInPreference("lastUser", "-1")
        if (lastUser != null && lastUser != "-1") {
            etUserAccount.setText(lastUser)
            val rememberPwd = GlobalMethods.getStringInPreference("rememberPass$lastUser", "-1")
            if (rememberPwd != null && rememberPwd != "-1") {
                etPasswordAccount.setText(rememberPwd)
            }
        }
    }
}
