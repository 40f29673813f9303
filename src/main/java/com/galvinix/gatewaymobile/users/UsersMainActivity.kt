/*
 * Hosts the users navigation graph and keeps the toolbar title in step with the current
 * destination. It listens on the event bus: a user-open event navigates to the details screen with
 * the user in a bundle under "user", and a logout request closes the activity. Toolbar up and back
 * both go through onBackPressed, which closes the activity at the users list and otherwise applies
 * the default back handling.
 */
package com.galvinix.gatewaymobile.users

import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import com.galvinix.gateway.suricataCore.activity.BaseActivity
import com.galvinix.gateway.suricataCore.events.EventOpenPanelUserScreen
import com.galvinix.gateway.suricataCore.events.EventRequestLogout
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.Util
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UsersMainActivity : BaseActivity() {

    companion object {
        const val TAG = "UsersMainActivity"
    }

    private fun navController() = findNavController(R.id.nav_host_fragment_users)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_users)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)


        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Util.getColor(R.color.colorPrimaryDark)

        // The title comes from the destination's label, so a destination with no label leaves the
        // toolbar title null.
        navController().addOnDestinationChangedListener { _, _, _ ->
            findViewById<Toolbar>(R.id.toolbar).title = navController().currentDestination?.label
        }

    }

    /**
     * Delivered on the main thread, so finish() runs there whichever thread posted the logout
     * request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestLogout) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventOpenPanelUserScreen) {
        navController().navigate(R.id.userDetailsFragment, Bundle().apply {
            // A null item is stored as null, while a non-null item that is not Parcelable makes
            // this cast throw.
            putParcelable("user", event.item as Parcelable?)
        })
    }

    override fun onSupportNavigateUp(): Boolean {
        Log.i(TAG, "onSupportNavigateUp")
        onBackPressed()
        // Returning true reports the up press as handled once back handling has run.
        return true
    }

    override fun onBackPressed() {
        Log.i(TAG, "onBackPressed")
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_users)
        val destinationId = navController.currentDestination!!.id
        when (destinationId) {
            // At the users list, back closes the activity instead of using the default handling.
            R.id.usersFragment -> finish()
            else -> super.onBackPressed()
        }
    }
}
