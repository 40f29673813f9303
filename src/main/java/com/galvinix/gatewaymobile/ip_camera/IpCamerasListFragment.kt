/*
 * Shows the user's IP cameras as a list built on BaseListFragment, binding each IpCamera to a row
 * with its name, online state, streaming indicator, play icon and a Glide-loaded thumbnail. A
 * floating button and the empty-state action both open the same menu, which leads to one of two
 * add flows. Each row's options icon opens a menu for renaming, deleting or viewing video events.
 * Deletion is posted as an event. Update and delete results come back through the EventBus
 * subscribers, which refresh the list with requestData and show a toast.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.PopupMenu
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventActionDone
import com.galvinix.gateway.suricataCore.events.EventDeleteCamera
import com.galvinix.gateway.suricataCore.events.EventDeleteIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventOpenCameraScreen
import com.galvinix.gateway.suricataCore.events.EventUpdateCameraDone
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.fragment.BaseListFragment
import com.galvinix.gateway.suricataCore.network.model.response.IpCamera
import com.galvinix.gateway.suricataCore.network.model.response.RegisterCameraResponse
import com.galvinix.gateway.suricataCore.util.getDimenPixels
import com.galvinix.gateway.suricataCore.util.isLollypop
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IpCamerasListFragment : BaseListFragment<IpCamera>() {

    override fun dataType() = DataType.IpCameras

    override fun itemLayoutResId() = R.layout.row_ip_camera

    override fun emptyStateText() = getString(R.string.no_ip_cameras)

    override fun emptyStateActionText() = getString(R.string.add_first_ip_camera)

    /**
     * The empty state reuses the FAB's add menu, anchored to whichever view was tapped.
     */
    override fun emptyStateAction(view: View) {
        openFabAddOptionsPopupMenu(view)
    }

    override fun initView() {
        super.initView()

        // fab() is called with safe calls, so when it returns null both showing the button and
        // attaching its listener are skipped.
        fab()?.visible()
        fab()?.setOnClickListener { view ->
            openFabAddOptionsPopupMenu(view)
        }

        // Spacer footer so the last row is not covered by the FAB
        (recyclerView().adapter as BaseQuickAdapter<IpCamera, BaseViewHolder>).addFooterView(View(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // The spacer is an empty view that wraps its content, so this bottom margin alone
                // gives it height: the 72dp dimension converted to pixels.
                bottomMargin = getDimenPixels(R.dimen.dp_72)
            }
        })

    }

    /**
     * The user must turn the camera on for Bluetooth pairing before OK navigates to the BLE camera
     * screen; Cancel only closes the dialog.
     */
    private fun tryAddWelvilioCamera() {
        AlertDialog.Builder(requireContext())
            .setTitle(getString(R.string.add_camera))
            .setMessage(getString(R.string.turn_camera_on_bluetooth_pairing))
            .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                navController().navigate(R.id.BleIpCamerasFragment)
            }
            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> }
            .create()
            .show()
    }

    /**
     * Called for each bound row, and rows are recycled, so every visibility, image and listener is
     * set in both branches; otherwise a previous camera's state would stay on screen.
     */
    override fun convertItemToView(helper: BaseViewHolder, item: IpCamera) {

        // Tapping the row only posts EventOpenCameraScreen with this camera; whichever subscriber
        // receives it decides what opens.
        helper.itemView.setOnClickListener {
            post(EventOpenCameraScreen(item))
        }
        helper.setText(R.id.nameTv, item.getName())

        // A null device counts as offline, since null == true is false, so the state label is
        // shown.
        if (item.getDevice()?.getOnline() == true) {
            helper.getView<TextView>(R.id.stateTv).visibility = View.INVISIBLE
        } else {
            helper.getView<TextView>(R.id.stateTv).visibility = View.VISIBLE
        }

        // A null device or a non-streaming one hides the eye icon; INVISIBLE keeps its layout
        // space, so the row does not shift.
        if (item.getDevice()?.getStreaming() == true) {
            helper.getView<ImageView>(R.id.eyeIv).visibility = View.VISIBLE
        } else {
            helper.getView<ImageView>(R.id.eyeIv).visibility = View.INVISIBLE
        }

        // Offline rows, including those with no device, show the no-video icon instead of the play
        // button.
        if (item.getDevice()?.getOnline() == true) {
            helper.setImageResource(R.id.playIv, R.drawable.ic_play_btn)
        } else {
            helper.setImageResource(R.id.playIv, R.drawable.ic_no_video)
        }


        // clipToOutline is a View property from API 21, so it is only set when isLollypop() holds.
        if (isLollypop()) {
            helper.getView<View>(R.id.container).clipToOutline = true
            helper.getView<View>(R.id.card).clipToOutline = true
        }

        // With no thumbnail URL, any earlier Glide request on the image view is cleared.
        if (item.getDevice()?.getRecentThumbUrl()!=null) {
            // Glide ties the request to the image view, so a new load on a recycled row replaces
            // the previous camera's request.
            Glide.with(requireContext()).load(item.getDevice()?.getRecentThumbUrl()).into(helper.getView<ImageView>(R.id.imagePic)!!)
        } else {
            Glide.with(requireContext()).clear(helper.getView<ImageView>(R.id.imagePic))
            Log.d("BaseListFragment", "recentThumbUrl is NULL!!!")
        }

        // The listener captures the item bound at this moment, so menu actions apply to the camera
        // the row currently shows.
        helper.getView<ImageView>(R.id.optionsIv).setOnClickListener { view ->
            openMoreOptionsPopupMenu(view, item)
        }
    }

    /**
     * Holds the rename dialog so the update handlers can dismiss it when a result arrives; it is
     * null until the first edit and is not reset afterwards.
     */
    private var dialog: Dialog? = null

    /**
     * Builds a themed popup anchored on the row's options icon; handled items return true, and
     * unknown ids return false so the menu treats them as unhandled.
     */
    fun openMoreOptionsPopupMenu(view: View, camera: IpCamera) {
        val wrapper = ContextThemeWrapper(activity, R.style.PopupMenuStyle)
        val popup = PopupMenu(wrapper, view)
        MenuInflater(activity).inflate(
                R.menu.popup_ip_camera_item_options,
                popup.menu)
        popup.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {

                R.id.action_edit -> {
                    // The dialog is stored before it is shown so onActionDone and
                    // onUpdateIpCameraDone can close it.
                    dialog = EditDeviceNameDialog(requireContext(), camera).also {
                        it.show()
                    }
                }

                R.id.action_delete -> {
                    // Deletion needs confirmation: only Yes posts EventDeleteCamera, and the
                    // outcome arrives later in onDeleteIpCameraDone.
                    AlertDialog.Builder(requireContext())
                        .setTitle(getString(R.string.delete_camera))
                        .setMessage(String.format(getString(R.string.delete_ip_camera),camera.getName()))
                        .setPositiveButton(getString(R.string.yes)) { dialog, which ->
                            post(EventDeleteCamera(camera))
                        }
                        .setNegativeButton(getString(R.string.no)) { dialog, _ ->

                        }
                        .create()
                        .show()
                }

                R.id.action_video_events -> {
                    // If the camera has no device or device id, nothing happens, yet the click
                    // still counts as handled.
                    camera.getDevice()?.getDeviceId()?.let {
                        navController().navigate(R.id.videoEventsFragment, Bundle().apply {
                            putString("device_id", it)
                        })
                    }
                }

                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popup.show()
    }

    fun openFabAddOptionsPopupMenu(view: View) {
        val wrapper = ContextThemeWrapper(activity, R.style.PopupMenuStyle)
        val popup = PopupMenu(wrapper, view)
        MenuInflater(activity).inflate(
                R.menu.popup_ip_camera_add_fab,
                popup.menu)
        popup.setOnMenuItemClickListener { menuItem: MenuItem ->
            when (menuItem.itemId) {

                R.id.action_ip_camera_add_IThink_cam -> {
                    // The Wi-Fi add flow navigates at once; the other option first asks for
                    // confirmation in tryAddWelvilioCamera.
                    navController().navigate(R.id.wifiIpCamerasFragment)
                    popup.dismiss()
                }

                R.id.action_ip_camera_add_welvilio_cam -> {
                    tryAddWelvilioCamera()
                }

                else -> return@setOnMenuItemClickListener false
            }
            true
        }
        popup.show()
    }

    /**
     * Generic type arguments are erased at runtime, so EventBus routes every EventActionDone here
     * whatever its types; MAIN_ORDERED queues delivery on the main thread instead of running it
     * inside post.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onActionDone(event: EventActionDone<RegisterCameraResponse, RegisterCameraResponse>) {
        dialog?.dismiss()
        // On success the list is reloaded so the edit appears; on failure the current list stays
        // and the error message is only logged.
        if (event.error == null) {
            requestData()
            toastShort(getString(R.string.camera_updated))
        } else {
            toastShort("Camera Update Failed")
            Log.d("BaseListFragment", "Camera Update Failed. Code error: ${event.error?.message}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onUpdateIpCameraDone(event: EventUpdateCameraDone) {
        dialog?.dismiss()
        if (event.error == null) {
            requestData()
            toastShort(getString(R.string.camera_updated))
        } else {
            toastShort("Camera Update Failed")
            Log.d("BaseListFragment", "Camera Update Failed. Code error: ${event.error?.message}")
        }
    }

    /**
     * Leaves dialog alone, because deletion is confirmed by an AlertDialog that has already closed
     * by the time this runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDeleteIpCameraDone(event: EventDeleteIpCameraDone) {
        if (event.error == null) {
            requestData()
            toastShort(getString(R.string.camera_deleted))
        } else {
            toastShort("Failed to delete camera")
            Log.d("BaseListFragment", "Failed to delete camera. Code error: ${event.error?.message}")
        }
    }

}
