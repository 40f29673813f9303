/*
 * Hosts the authentication navigation graph under a toolbar whose up button shows a close icon and
 * whose title follows the label of the current destination. The up button is routed through
 * onBackPressed, so both follow one rule: on resetPasswordFragment the whole activity finishes,
 * and elsewhere default back handling applies. The window is set to draw its own status-bar
 * colour. An incoming intent with both an action and data is only logged.
 */
package com.galvinix.gatewaymobile.authentication

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.GlobalMethods
import com.galvinix.gatewaymobile.global.Util

class AuthenticationActivity : AppCompatActivity() {

    companion object{
        const val TAG = "AuthenticationActivity"
    }

    private fun navController() : NavController {
        return findNavController(R.id.nav_host_fragment_authentication)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        val toolbar = findViewById<Toolbar>(R.id.toolbarAuthentication)
        setSupportActionBar(toolbar)

        GlobalMethods.adjustFontScale(this, this.resources.configuration)
        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_close_white_36)

            // The label is read again on each destination change. A destination without a label
            // leaves the title null.
            navController().addOnDestinationChangedListener { _, _, _ ->
                it.title = navController().currentDestination?.label
            }
        }

        // Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets
        // the statusBarColor set next take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Util.getColor(R.color.colorPrimaryDark)

        val action: String? = intent?.action
        val data: Uri? = intent?.data

        // The deep-link data is only logged here and is not passed on to navigation.
        if (action != null && data != null) {
            Log.d(TAG, "Deep link received")
        }
    }


    override fun onSupportNavigateUp(): Boolean {
        Log.i(TAG, "onSupportNavigateUp")
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        Log.i(TAG, "onBackPressed")
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_authentication)
        // The !! throws if the graph has no current destination yet.
        val currentFragmentId = navController.currentDestination!!.id

        // Leaving from this screen finishes the activity instead of returning to the previous
        // destination.
        if (currentFragmentId == R.id.resetPasswordFragment) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

}
