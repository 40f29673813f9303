package com.galvinix.gatewaymobile.authentication

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galvinix.gatewaymobile.GatewayMobile
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.fragments.FragmentParent
import com.galvinix.gatewaymobile.global.GlobalMethods
import com.segment.analytics.Analytics

class FragmentLogin : FragmentParent() {

    /**
     * Lets onStart fill the account fields only once per fragment instance.
     */
    private var isFirstLoaded = true
    private var filter: IntentFilter? = null
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        createReceiver()

        // The receiver is registered and the analytics event is tracked only while the fragment is
        // attached to an activity.
        if (activity != null) {
            requireActivity().registerReceiver(receiver, filter)
            val analytics = Analytics.with(context)
            analytics.track("Login(/Forgot password/ Register/ Panel List) Fragment started")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_login, container, false)
        initView(view)
        return view
    }

    private fun initView(view: View) {
        TODO("Not yet implemented")
    }

    private fun createReceiver() {
        filter = IntentFilter()
        // The same package-prefixed action is checked again in onReceive. With a package of
        // "com.x", the action is "com.x.account.invalid.info".
        filter!!.addAction(GatewayMobile.currentPackage + ".account.invalid.info")
        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (GatewayMobile.currentPackage + ".account.invalid.info" == intent.action) {
                    httpRequestAccountInvalid()
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        if (!isFirstLoaded) {
            return
        }
        isFirstLoaded = false

        fillAccountFields()
    }

    private fun fillAccountFields() {
        // "-1" marks a missing preference. The remembered-password key is the last user's value
        // appended to "rememberPass", so "42" gives "rememberPass42".
        val lastUser = GlobalMethods.getStringInPreference("lastUser", "-1")
        if (lastUser != null && lastUser != "-1") {
            val rememberPwd = GlobalMethods.getStringInPreference("rememberPass$lastUser", "-1")
            if (rememberPwd != null && rememberPwd == "-1") {
            }
        }
    }
}
