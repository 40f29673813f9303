/*
 * Hosts the IoT device screens in one navigation graph and wires the toolbar to the NavController,
 * so its title and up arrow follow the current destination. It also colours the status bar.
 * Navigation requests arrive as EventNavigateTo events on the main thread. An id of zero closes
 * the activity, and any other id opens that destination.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavOptions
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController

import com.galvinix.gateway.suricataCore.activity.BaseActivity
import com.galvinix.gateway.suricataCore.events.EventNavigateTo
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.Util

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IotMainActivity : BaseActivity() {

    companion object {
        const val TAG = "IotMainActivity"
    }
    
    /**
     * Looked up on every access rather than stored, so it resolves only after setContentView has
     * inflated the nav host.
     */
    private val navController
            get() = findNavController(R.id.nav_host_fragment_iot_devices)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_iot_devices_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        findViewById<Toolbar>(R.id.toolbar).setupWithNavController(navController)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            run {
                Log.i(TAG, "navigate to: ${destination.label}")
            }
        }

        // Clearing the translucent flag and enabling system bar background drawing are both needed
        // for statusBarColor to take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.statusBarColor = Util.getColor(R.color.colorPrimaryDark);
    }

    override fun onSupportNavigateUp() = navController.navigateUp()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNavigateTo) {
        // Zero is the close signal, so destination id 0 can never be navigated to.
        if (event.id == 0) {
            finish()
        } else {
            // popUpTo with inclusive true first removes any existing entry for the target and
            // everything above it. With stack A, B, C, navigating to B leaves A, B.
            navController.navigate(
                event.id,
                null,
                NavOptions.Builder().setPopUpTo(event.id, true).build()
            )
        }
    }

}
