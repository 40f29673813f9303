/*
 * Hosts the device screens inside a navigation host and keeps the toolbar title matched to
 * whichever destination is showing. Two event-bus handlers run on the main thread: a logout
 * request closes the activity, and an open-device request navigates to the device info screen,
 * passing the event's item as the "device" parcelable. Up and back presses share one rule: on the
 * device list screen the activity finishes, and elsewhere the back stack pops normally.
 */
package com.galvinix.gatewaymobile.devices

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.navigation.Navigation
import androidx.navigation.findNavController
import com.galvinix.gateway.suricataCore.activity.BaseActivity
import com.galvinix.gateway.suricataCore.events.EventOpenDeviceScreen
import com.galvinix.gateway.suricataCore.events.EventRequestLogout
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.Util
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DevicesMainActivity : BaseActivity() {

    private fun navController() = findNavController(R.id.nav_host_fragment_devices)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_devices)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // Non-null right after setSupportActionBar; it is captured here so the destination
        // listener can reuse it.
        val actionBar = supportActionBar!!
        actionBar.setDisplayHomeAsUpEnabled(true)

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Util.getColor(R.color.colorPrimaryDark);

        // The title comes from the controller's current destination, which equals the new
        // destination by the time this runs; a destination without a label leaves the title empty.
        navController().addOnDestinationChangedListener { controller, destination, arguments ->
            actionBar.title = navController().currentDestination?.label
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestLogout) {
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventOpenDeviceScreen) {
        val bundle = Bundle().apply {
            putParcelable("device", event.item)
        }
        navController().navigate(R.id.deviceInfoFragment, bundle)
    }

    override fun onSupportNavigateUp(): Boolean {
        Log.i(TAG, "onSupportNavigateUp")
        // Up is routed through onBackPressed so both buttons follow the same root-screen rule.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        Log.i(TAG, "onBackPressed")
        // Throws if the graph has no current destination; the device list is treated as the root,
        // so leaving it closes the activity.
        val currentDestination = Navigation.findNavController(this, R.id.nav_host_fragment_devices).currentDestination!!
        if (currentDestination.id == R.id.devicesFragment)
            finish()
        else
            super.onBackPressed()
    }

    companion object {
        const val TAG = "DevicesMainActivity"
    }
}
