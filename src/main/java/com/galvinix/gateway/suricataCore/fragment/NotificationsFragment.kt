/*
 * Shows and edits a panel's notification filter as a set of checkboxes, along with the user's
 * default notification email. Data arrives through EventBus: requestData asks for the current
 * panel and user, and onData fills the checkboxes from the panel's filter or fills the email label
 * from the user. The update button reads the checkboxes back into a new Panel and posts it as
 * EventUpdateNotificationFilters. The same checkbox ids are used in both directions, so each id
 * must stay paired with the same filter field in both methods.
 */
package com.galvinix.gateway.suricataCore.fragment

import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventUpdateNotificationFilters
import com.galvinix.gateway.suricataCore.network.model.response.NotificationsFilter
import com.galvinix.gateway.suricataCore.network.model.response.Panel
import com.galvinix.gateway.suricataCore.network.model.response.User
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationsFragment : BaseFragment() {
    /**
     * Only CurrentPanel is returned here, although requestData also asks for CurrentUser and
     * onData handles both types.
     */
    override fun dataType() = DataType.CurrentPanel

    override fun requestData() {
        // Both values are requested in one call, but their answers arrive as separate
        // EventReceivedData events, which onData tells apart by type.
        postRequestData(DataType.CurrentPanel, DataType.CurrentUser)
    }

    override fun layoutResId(): Int = R.layout.fragment_notifications

    override fun initView() {
        // Clicks on this label are consumed without further action
        requireView().findViewById<TextView>(R.id.tvEmailGetNotified).setOnClickListener {

        }
        // Each click builds a fresh Panel and NotificationsFilter from the current checkbox
        // states. Only receivePictures and notificationsFilter are set, and nothing is copied from
        // the panel that was received.
        requireView().findViewById<Button>(R.id.updateBtn).setOnClickListener {
            var panel = Panel()
            var notificationsFilter = NotificationsFilter()
            panel.receivePictures = requireView().findViewById<CheckBox>(R.id.cbRcvPic).isChecked
            notificationsFilter.alarm = requireView().findViewById<CheckBox>(R.id.cbAlarm).isChecked
            notificationsFilter.arm = requireView().findViewById<CheckBox>(R.id.cbArm).isChecked
            notificationsFilter.configuration = requireView().findViewById<CheckBox>(R.id.cbConfiguration).isChecked
            notificationsFilter.information = requireView().findViewById<CheckBox>(R.id.cbInformation).isChecked
            notificationsFilter.takePicture = requireView().findViewById<CheckBox>(R.id.cbTakePic).isChecked
            notificationsFilter.troubles = requireView().findViewById<CheckBox>(R.id.cbTroubles).isChecked
            notificationsFilter.userAssociation = requireView().findViewById<CheckBox>(R.id.cbUserAssociation).isChecked
            panel.notificationsFilter = notificationsFilter

            post(EventUpdateNotificationFilters(panel))
        }
    }

    /**
     * MAIN_ORDERED delivers on the main thread through a queue, so the view lookups below run on
     * the UI thread even when the event is posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onData(event: EventReceivedData) {
        // The type check and the is-check together smart-cast event.data to Panel, so any other
        // payload under CurrentPanel is ignored.
        if (event.type == DataType.CurrentPanel && event.data is Panel) {
            val notificationsFilter = event.data.notificationsFilter
            // When the panel has no filter, nothing is changed, and that includes the
            // receive-pictures box, which is only set inside this block.
            notificationsFilter?.let {
                requireView().findViewById<CheckBox>(R.id.cbAlarm).isChecked = it.alarm
                requireView().findViewById<CheckBox>(R.id.cbArm).isChecked = it.arm
                requireView().findViewById<CheckBox>(R.id.cbConfiguration).isChecked = it.configuration
                requireView().findViewById<CheckBox>(R.id.cbInformation).isChecked = it.information
                requireView().findViewById<CheckBox>(R.id.cbTakePic).isChecked = it.takePicture
                requireView().findViewById<CheckBox>(R.id.cbTroubles).isChecked = it.troubles
                requireView().findViewById<CheckBox>(R.id.cbUserAssociation).isChecked = it.userAssociation
                requireView().findViewById<CheckBox>(R.id.cbRcvPic).isChecked = event.data.receivePictures
            }
        } else if (event.type == DataType.CurrentUser && event.data is User) {
            // The user's email is passed as the format argument of the
            // notificationDefaultEmailFormat string resource.
            requireView().findViewById<TextView>(R.id.defaultNotifEmailTv).text = getString(
                R.string.notificationDefaultEmailFormat, event.data.email
            )
        }
    }
}
