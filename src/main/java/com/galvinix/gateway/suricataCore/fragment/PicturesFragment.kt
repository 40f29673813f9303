/*
 * Lists pictures in a two-column grid, lets the user narrow them to one camera through a spinner,
 * and requests a new picture from the chosen camera. A camera Zone passed in the arguments becomes
 * the initial requestData. Once the Zones list arrives, onZones keeps only the camera zones, fills
 * the spinner with an All Cameras entry followed by their names, and preselects the passed camera.
 * Picking a spinner entry sets selectedCamera and requestData, then calls reload. The take-picture
 * button is disabled while a request is pending and is re-enabled by EventTakePictureDone, which
 * also reloads the list.
 */
package com.galvinix.gateway.suricataCore.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestTakePicture
import com.galvinix.gateway.suricataCore.events.EventShowPictures
import com.galvinix.gateway.suricataCore.events.EventTakePictureDone
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.util.deviceTypeCodeMap
import java.text.SimpleDateFormat
import java.util.Locale
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PicturesFragment : BaseListFragment<Picture>() {
    /**
     * Null means all cameras. When it is set, it is the zone posted with take-picture requests.
     */
    private var selectedCamera: Zone? = null
    /**
     * Holds the camera zones from the last successful Zones event. It stays null until one
     * arrives, and that null is what makes requestData ask for zones.
     */
    private var cameras: List<Zone>? = null

    companion object {
        const val SELECTED_CAM_ARG = "selectedCamera"
        /**
         * Shared by every instance and used from convertItemToView. Locale.getDefault is read
         * once, when the companion object is initialized.
         */
        val dateFormat = SimpleDateFormat("yyyy,EEE MMM dd", Locale.getDefault())
        val timeFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    }

    override fun dataType(): DataType = DataType.Pictures
    override fun layoutManager(): RecyclerView.LayoutManager = GridLayoutManager(activity, 2)
    override fun itemLayoutResId(): Int = R.layout.row_picture
    override fun layoutResId(): Int = R.layout.fragment_pictures

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Assigned before super.onCreateView is called. A missing argument leaves requestData
        // null, and a stored value that is not a Zone makes the cast throw.
        requestData = arguments?.getSerializable(SELECTED_CAM_ARG) as Zone?
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun requestData() {
        super.requestData()

        // Zones are requested only until a camera list has been received once, so later calls skip
        // that request.
        if (cameras == null)
            postRequestData(DataType.Zones)
    }

    override fun initView() {
        super.initView()
        requireView().findViewById<ImageButton>(R.id.ibTakePic).setOnClickListener {
            // Disabling and dimming the button blocks repeated requests until onTakePicDone
            // restores it.
            requireView().findViewById<ImageButton>(R.id.ibTakePic).isEnabled = false
            requireView().findViewById<ImageButton>(R.id.ibTakePic).alpha = 0.5F
            // The spinner listener hides this button whenever selectedCamera becomes null.
            post(EventRequestTakePicture(selectedCamera))
        }
    }

    override fun convertItemToView(helper: BaseViewHolder, item: Picture) {
        // Clicking a thumbnail posts EventShowPictures with a null first argument and this
        // picture.
        helper.itemView.setOnClickListener {
            post(EventShowPictures(null, item))
        }

        helper.setText(R.id.tvDate, dateFormat.format(item.created))
        helper.setText(R.id.tvTime, timeFormat.format(item.created))
        helper.setText(R.id.tvZoneName, item.zoneName)
        // A picture of type 1 gets a red border, and any other type gets a light blue one.
        helper.setBackgroundRes(R.id.rlBorder, if (item.type == 1) R.color.red else R.color.blue_light)

        Glide.with(requireContext())
            .load(item.url)
            .into(helper.getView<ImageView>(R.id.ibPicture))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onZones(event: EventReceivedData) {
        // Other data types and Throwable payloads are ignored, so only a successful zone list
        // replaces cameras.
        if (event.type != DataType.Zones || event.data is Throwable) return

        // Keep only zones whose device type code marks them as cameras
        cameras = (event.data as List<Zone>).filter {
            // A zone counts as a camera when its type maps to an entry whose first value contains
            // _CAM. An unmapped type gives null through the ?. chain, and null is not equal to
            // true, so that zone is dropped.
            deviceTypeCodeMap[it.type]?.first?.contains("_CAM") == true
        }

        // Zones without a name are shown as Camera.
        val names = cameras?.map { it.name ?: "Camera" }
        if (!names.isNullOrEmpty()) {
            val allNames = arrayListOf<String>().apply {
                add("All Cameras")
                addAll(names)
            }
            // Spinner positions run one ahead of cameras indices because All Cameras sits at
            // position 0. For example, cameras[2] is shown at position 3.
            requireView().findViewById<Spinner>(R.id.spinner).adapter = ArrayAdapter(
                requireActivity(), android.R.layout.simple_spinner_item, allNames
            ).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }

            requestData?.let {
                // The passed camera is matched by id within the fresh list. If nothing matches,
                // selectedCamera stays null and no selection is made here.
                selectedCamera = cameras?.firstOrNull { camera -> camera.id == (it as Zone).id }
                selectedCamera?.let { camera ->
                    requireView().findViewById<Spinner>(R.id.spinner).setSelection(cameras!!.indexOf(camera) + 1)
                }
            }
        } else {
            // With no cameras the spinner is hidden, but the listener below is still attached to
            // it.
            requireView().findViewById<Spinner>(R.id.spinner) visible false
        }

        requireView().findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Remembers the last handled position so that a repeated callback for the same entry
            // does not reload again. Each call of onZones installs a new listener, which starts
            // with this value cleared.
            private var prevPosition: Int? = null
            override fun onNothingSelected(parent: AdapterView<*>?) {}
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (prevPosition == null || prevPosition != position) {
                    prevPosition = position
                    // Position 0 is the "All Cameras" entry
                    selectedCamera = if (position == 0) null else cameras?.let { it[position - 1] }
                    requireView().findViewById<ImageButton>(R.id.ibTakePic) visible (selectedCamera != null)
                    // requestData is updated before reload is called, and it is null when All
                    // Cameras is chosen.
                    this@PicturesFragment.requestData = selectedCamera
                    reload()
                }
            }
        }
    }

    /**
     * Because the subscription is sticky, a done event posted before this fragment registers is
     * still delivered to it at registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onTakePicDone(event: EventTakePictureDone) {
        requireView().findViewById<ImageButton>(R.id.ibTakePic).isEnabled = true
        requireView().findViewById<ImageButton>(R.id.ibTakePic).alpha = 1F
        reload()
    }
}
