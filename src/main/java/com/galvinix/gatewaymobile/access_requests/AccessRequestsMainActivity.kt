/*
 * Hosts the access request navigation graph under a toolbar whose title follows the current
 * destination's label. When the activity is opened by a deep link, the link path minus its first
 * character is taken as the access request id. If credentials and an access token are stored, it
 * navigates straight to the request screen; otherwise it shows LoginDlg and waits for
 * EventLoginDone. EventOpenAccessRequestScreen from the list also navigates there, and a logout
 * request closes the activity. Back and up both go through onBackPressed, which finishes the
 * activity from the list and pops the back stack elsewhere.
 */
package com.galvinix.gatewaymobile.access_requests

import android.os.Bundle
import android.util.Log
import android.net.Uri
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.findNavController

import com.galvinix.gateway.suricataCore.activity.BaseActivity
import com.galvinix.gateway.suricataCore.events.EventLoginDone
import com.galvinix.gateway.suricataCore.events.EventOpenAccessRequestScreen
import com.galvinix.gateway.suricataCore.events.EventRequestLogout
import com.galvinix.gateway.suricataCore.login.LoginManager
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.GlobalMethods
import com.galvinix.gatewaymobile.global.Util

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccessRequestsMainActivity : BaseActivity() {

    companion object {
        const val TAG = "RequestsMainActivity"
    }

    /**
     * Looked up on every read, so it only works after setContentView has inflated the nav host.
     */
    private val navController: NavController
        get() = findNavController(R.id.nav_host_fragment_access_requests)
    /**
     * Assigned only on the deep-link path when the user is not logged in.
     */
    private lateinit var loginDlg: LoginDlg

    /**
     * Set only from a deep link; onEvent(EventLoginDone) needs it to continue to the request
     * screen after login.
     */
    private var accessRequestId:String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_access_requests)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarRequests))
        GlobalMethods.adjustFontScale(this, resources.configuration)
        supportActionBar?.let { supportActionBar ->
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            // Sets the toolbar title to the new destination's label on every destination change.
            navController.addOnDestinationChangedListener { _, _, _ ->
                supportActionBar.title = navController.currentDestination?.label
            }
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        // statusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
        // translucent status cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Util.getColor(R.color.colorPrimaryDark)

        val action: String? = intent?.action
        val data: Uri? = intent?.data
        // Only treated as a deep link when the intent has both an action and a data URI.
        if (action != null && data != null) {
            Log.d(TAG, "Deep link received")
            data.path?.takeIf { it.isNotEmpty() }?.let { path ->
                accessRequestId = path.substring(1)
                Log.d(TAG, "Access Request Id $accessRequestId")
                // Direct navigation needs a stored user, a stored password and a current access
                // token.
                if (GlobalMethods.getStringInPreference("lastUser","") != ""
                        && GlobalMethods.getStringInPreference("lastAccountPassword","") != ""
                        && LoginManager.get().accessToken != null) {
                    val bundle: Bundle = bundleOf("ACCESS_REQUEST_ID" to accessRequestId)
                    navController.navigate(R.id.accessRequestFragment, bundle)
                } else {
                    Log.d(TAG, "User logged out")
                    loginDlg = LoginDlg(this)
                    loginDlg.show()
                }
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventOpenAccessRequestScreen) {
        val bundle: Bundle = bundleOf("ACCESS_REQUEST_ID" to event.id)
        navController.navigate(R.id.accessRequestFragment, bundle)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventLoginDone) {
        // Navigation needs both a successful login and an id from a deep link; every other case
        // shows the invalid-login toast and finishes.
        if (event.success && accessRequestId != null) {
            val bundle: Bundle = bundleOf("ACCESS_REQUEST_ID" to accessRequestId)
            navController.navigate(R.id.accessRequestFragment, bundle)
        } else {
            toastShort(getString(R.string.invalid_login))
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestLogout) {
        finish()
    }

    /**
     * Up is routed through onBackPressed so both follow the same rule.
     */
    override fun onSupportNavigateUp(): Boolean {
        Log.i(TAG,"onSupportNavigateUp")
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        Log.i(TAG,"onBackPressed")
        // Assumes the nav controller always has a current destination.
        val destinationId = Navigation.findNavController(this, R.id.nav_host_fragment_access_requests).currentDestination!!
        when (destinationId.id) {
            // On the list screen, back closes the activity instead of popping the back stack.
            R.id.accessRequestListFragment -> finish()
            else -> super.onBackPressed()
        }
    }
}
