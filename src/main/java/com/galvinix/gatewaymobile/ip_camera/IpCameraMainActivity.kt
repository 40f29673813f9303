/*
 * Hosts the IP camera navigation graph and turns main-thread bus events into screen changes.
 * Opening a camera pushes IpCameraFragment with the device id, uid and thumbnail url in a bundle.
 * Showing a stream or playing a recorded event instead starts VideoActivity with intent extras. Up
 * and back both go through onBackPressed, which returns from a camera to the camera list and
 * closes the activity from the list. On creation it posts a request for the current user, answered
 * by EventReceivedData.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager

import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavOptions
import androidx.navigation.Navigation
import androidx.navigation.findNavController

import com.galvinix.gateway.suricataCore.activity.BaseActivity
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventNavigateTo
import com.galvinix.gateway.suricataCore.events.EventOpenCameraScreen
import com.galvinix.gateway.suricataCore.events.EventPlayVideoEventStream
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.events.EventRequestLogout
import com.galvinix.gateway.suricataCore.events.EventShowCameraStream
import com.galvinix.gateway.suricataCore.network.model.response.User
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.Util

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IpCameraMainActivity : BaseActivity() {

    companion object {
        const val TAG = "IpCameraMainActivity"
    }
    
    /**
     * Looked up on each access, so it works only after setContentView has run.
     */
    private val navController
        get() = findNavController(R.id.nav_host_fragment)
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ip_camera_main)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        // The toolbar is not bound to the NavController here, so the up arrow is shown on every
        // screen and handled in onSupportNavigateUp.
        supportActionBar!!.apply {
            setDisplayHomeAsUpEnabled(true)
        }.setDisplayHomeAsUpEnabled(true)

        navController.addOnDestinationChangedListener { _, destination, _ ->
            run {
                Log.i(TAG, "navigate to: ${destination.label}")
            }
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.statusBarColor = Util.getColor(R.color.colorPrimaryDark);

        // Because the toolbar is not bound to navigation, this listener copies each destination's
        // label into the toolbar title.
        navController.addOnDestinationChangedListener { _, _, _ ->
            run {
                findViewById<Toolbar>(R.id.toolbar).title = navController.currentDestination?.label
            }
        }

        // The reply arrives asynchronously through the EventReceivedData handler below.
        post(EventRequestData(DataType.CurrentUser))
    }

    /**
     * Sends up through the same back logic so both buttons behave alike. It always reports the
     * event as handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestLogout) {
        // A logout request closes this screen.
        finish()
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventShowCameraStream) {
        val intent = Intent(this, VideoActivity::class.java)
        with(intent) {
            // When the item has no device, both extras are stored as null.
            putExtra("device_uid_arg", event.item.getDevice()?.getDeviceUid())
            putExtra("img_preview_arg", event.item.getDevice()?.getRecentThumbUrl())
            startActivity(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventOpenCameraScreen) {
        navController.navigate(
            R.id.IpCameraFragment,
            Bundle().apply {
                // "device_id" is the same key IpCameraVideoEventsFragment reads as DEVICE_ID_ARG.
                putString("device_id", event.item.getDevice()?.getDeviceId())
                putString("device_uid_arg", event.item.getDevice()?.getDeviceUid())
                putString("img_preview_arg", event.item.getDevice()?.getRecentThumbUrl())
            })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventPlayVideoEventStream) {
        val intent = Intent(this, VideoActivity::class.java)
        with(intent) {
            // Passes the event id and the name of the event's last video.
            // IpCameraVideoEventsFragment posts this event only when videos is non-empty.
            putExtra("event_id_arg", event.videoEvent.id)
            putExtra("video_name_arg", event.videoEvent.videos?.last()?.name)
            startActivity(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventNavigateTo) {
        // Unlike IotMainActivity, no id is treated as a close signal here; every id is navigated
        // to, popping any existing entry for it inclusively.
        navController.navigate(
            event.id,
            null,
            NavOptions.Builder().setPopUpTo(event.id, true).build()
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventReceivedData) {
        // Only CurrentUser replies are handled; the cast assumes that type always carries a User.
        if (event.type == DataType.CurrentUser) {
            var user = event.data as User
        }
    }

    override fun onBackPressed() {
        // currentDestination is non-null once the graph is inflated in onCreate.
        when (Navigation.findNavController(this, R.id.nav_host_fragment).currentDestination!!.id) {
            R.id.IpCameraFragment -> {
                // From a single camera, back navigates forward to the camera list rather than
                // popping the stack.
                Navigation.findNavController(this, R.id.nav_host_fragment).navigate(R.id.IpCamerasFragment)
            }
            R.id.IpCamerasFragment -> {
                // The camera list acts as the root, so back there closes the activity.
                finish()
            }
            else -> {
                // Any other destination gets the default back handling.
                super.onBackPressed()
            }
        }
    }

}
