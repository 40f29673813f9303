/*
 * Shows a paged list of the panel's devices and handles actions on them through an event bus.
 * initView wires the row click listeners, which post request events, open dialogs or navigate. The
 * @Subscribe handlers take the matching done or failed events, update progress bars and toasts,
 * write into the shared object returned by currentPanelData(), and reload the list.
 * EventReceivedData is the main path: it fills the adapter from a paginated response, a map or a
 * raw Devices payload. For a Devices payload it also posts follow-up requests. The paging state,
 * currPage and hasReachedEnd, is shared between enableLoadMore and that handler.
 */
package com.galvinix.gatewaymobile.devices

import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.core.os.bundleOf
import com.galvinix.gateway.suricataCore.components.DeviceListParser
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPictureDone
import com.galvinix.gateway.suricataCore.events.EventGetUserRegistrationInAssaInfo
import com.galvinix.gateway.suricataCore.events.EventGetUserRegistrationInAssaInfoDone
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocks
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocksDone
import com.galvinix.gateway.suricataCore.events.EventOpenDeviceScreen
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.events.EventRequestTakePicture
import com.galvinix.gateway.suricataCore.events.EventSaveNewCameraPicture
import com.galvinix.gateway.suricataCore.events.EventTakePictureDone
import com.galvinix.gateway.suricataCore.events.EventToggleLockRequest
import com.galvinix.gateway.suricataCore.events.EventToggleOutputDone
import com.galvinix.gateway.suricataCore.events.EventToggleOutputFailed
import com.galvinix.gateway.suricataCore.events.EventToggleOutputRequest
import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.fragment.BaseMultiTypeListFragment
import com.galvinix.gateway.suricataCore.network.model.response.Devices
import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DevicesListFragment : BaseMultiTypeListFragment() {
    override fun dataType() = DataType.Devices
    override fun emptyStateText() = getString(R.string.no_devices)
    /**
     * Throws if the fragment has no view or the layout has no updatePB, so it can only be called
     * while the view exists.
     */
    private fun pbUpdate(): ProgressBar = view?.findViewById<ProgressBar>(R.id.updatePB)!!
    /**
     * Set only when the take-picture button is tapped; the picture-done handler checks
     * isInitialized because a sticky result can arrive before any tap.
     */
    private lateinit var takePictureDlg: TakePictureDlg
    private lateinit var newPictureDlg: NewPictureDlg

//region abstract implementation
    private fun createAdapter(): DevicesAdapter {
        // items stays null until a Devices payload has been parsed, so the adapter can start with
        // no list.
        return object : DevicesAdapter(requireContext(), items) {}
    }

    override fun initView() {
        recyclerView().layoutManager = layoutManager()
        recyclerView().addItemDecoration(dividerVertical()!!)
        recyclerView().addItemDecoration(dividerHorizontal()!!)
        adapter = createAdapter()
        recyclerView().adapter = adapter
        // The casts below expect each button to sit only in rows of the matching type, Zone for
        // camera buttons and Output for the switch; any other type throws ClassCastException.
        adapter?.setOnItemChildClickListener { adapter, view, position ->
            val item: DeviceMultiItem = adapter.getItem(position) as DeviceMultiItem
            when (view.id) {
                R.id.ibTakePicture -> {
                    val zone = item.data as Zone
                    // The request is posted before the dialog opens; the dialog is dismissed when
                    // EventTakePictureDone arrives.
                    post(EventRequestTakePicture(zone))
                    takePictureDlg = TakePictureDlg(requireContext(), zone.id)
                    takePictureDlg.show()
                }
                R.id.ibOutputSwitch -> {
                    val output = item.data as Output

                    // Stays visible until EventToggleOutputDone or EventToggleOutputFailed hides
                    // it.
                    pbUpdate().visibility = View.VISIBLE
                    post(EventToggleOutputRequest(output))
                }
                R.id.ibHistory, R.id.ivPicture -> {
                    val camera = item.data as Zone
                    val args = bundleOf("CAMERA" to camera)
                    navController().navigate(R.id.cameraPicturesFragment, args)
                }
            }
        }

        adapter?.setOnItemClickListener { adapter, view, position ->
            Log.d(TAG, "onItemClick ")
            val item: DeviceMultiItem = adapter.getItem(position) as DeviceMultiItem
            val device = item.data
            post(EventOpenDeviceScreen(device))
        }

        adapter?.setOnItemLongClickListener { adapter, view, position ->
            Log.d(TAG, "onItemLongClick ")
            // Returning true consumes the long press, so it does nothing beyond logging.
            true
        }

        swipeRefresh()?.setOnRefreshListener {
            reload()
        }
    }

    /**
     * Registered from the EventReceivedData handler once more pages remain and load-more is off. A
     * preload number of 3 asks for the next page when three rows are left to scroll.
     */
    private fun enableLoadMore() {
        adapter?.setPreLoadNumber(3)
        adapter?.setOnLoadMoreListener({
            if (hasReachedEnd) {
                adapter?.loadMoreEnd(true)//add true is gone footer，false is load more with footer
            } else {
                // The page is advanced before the request. If the reply has no data, the handler
                // steps it back, so a failed page 2 leaves currPage at 1.
                currPage++
                requestData()
            }
        }, recyclerView())
    }

    var items: List<DeviceMultiItem>? = null
    protected var adapter: DevicesAdapter? = null

    override fun layoutResId(): Int {
        return R.layout.fragment_content_list
    }

    override fun showContentOnly(): Boolean {
        return false
    }

//endregion
//region Event Handling
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventToggleLockRequest) {
        val output = event.output
        pbUpdate().visibility = View.VISIBLE
        // Lock toggles send the same output request as the switch button, so they end in the same
        // done and failed handlers.
        post(EventToggleOutputRequest(output))
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventToggleOutputDone) {
        // A null error counts as success; the reload fetches the list again so the new output
        // state shows.
        if (event.error == null) {
            reload()
            toastShort(getString(R.string.success))
        } else {
            toastShort(getString(R.string.failed))
        }

        pbUpdate().visibility = View.INVISIBLE
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventToggleOutputFailed) {
        toastShort(getString(R.string.failed))
        pbUpdate().visibility = View.INVISIBLE
    }

    /**
     * Sticky, so a result posted while the fragment was not subscribed is delivered once it
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventTakePictureDone) {
        if (::takePictureDlg.isInitialized) takePictureDlg.dismiss()
        if (event.picture == null) {
            toastShort(getString(R.string.failed))
        } else {
            newPictureDlg = NewPictureDlg(requireContext(), event.camera, event.picture!!)
            newPictureDlg.show()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDeleteCameraPictureDone) {
        val pictureId = event.pictureId
        toastShort(getString(R.string.success))
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventSaveNewCameraPicture) {
        val newPicture = event.picture
        val deviceInfo = currentPanelData()
        var foundOldOne = false
        // Only the first entry whose zoneName equals the zone name, case-sensitive, is updated in
        // place; foundOldOne skips later matches. If no entry matches, the map is left unchanged.
        // The call throws when there is no panel data.
        deviceInfo!!.latestPicturesMap.values.forEach {
            if (!foundOldOne) {
                if (it.zoneName != null && it.zoneName.equals(event.zone.name, ignoreCase = false)) {
                    it.created = newPicture.created
                    it.panelTime = newPicture.panelTime
                    it.url = newPicture.url
                    foundOldOne = true
                }
            }
        }
        reload()
        adapter?.notifyDataSetChanged()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventGetYaleLocksDone) {
        // Hides the bar that is shown when the device list contains a lock output.
        loadingDataPB?.visibility = View.INVISIBLE
        val yaleLocks = event.yaleLocks
        // With no locks, the panel data keeps whatever locks it had before.
        if (yaleLocks == null) {
            toastShort(getString(R.string.no_locks))
        } else {
            val panelData = currentPanelData()
            panelData?.locks = yaleLocks
            adapter?.notifyDataSetChanged()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventGetUserRegistrationInAssaInfoDone) {
        loadingDataPB?.visibility = View.INVISIBLE
        val response = event.response
        if (response == null) {
            // A null response is stored as not registered on the shared panel data.
            currentPanelData()?.isLoggedInUserRegisteredInAssa = false
            Log.d("DeviceInfoFragment", "Logged in user isn't registered in Assa")
        } else {
            currentPanelData()?.isLoggedInUserRegisteredInAssa = true
            Log.d("DeviceInfoFragment", "Logged in user is registered in Assa")
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventReceivedData) {
        // Sticky data events of every type reach this handler; only the Devices type goes on.
        if (event.type != dataType()) return
        if (event.data == null) {
            loadingDataPB?.visibility = View.INVISIBLE
            // Undoes the page increment from the load-more listener, so the same page is asked for
            // on the next attempt.
            if (adapter?.isLoading == true) {
                currPage--
                adapter?.loadMoreFail()
            }
            Log.d(TAG, "EventReceivedData: Failed to get list of devices")
        } else {
            if (adapter?.isLoadMoreEnable == true) {
                adapter?.loadMoreComplete()
            }
            if (event.data is PaginatedResponse<*>) {
                // An empty page returns early and leaves hasReachedEnd and the list as they were.
                if (event.data.results.isNullOrEmpty())
                    return
                // The end counts as reached when there is no next link or the page is short. For
                // example, with a page size of 20, 12 results end paging even if next is set.
                hasReachedEnd = event.data.next == null ||
                        event.data.results!!.size < pageSize()
                if (!hasReachedEnd && adapter?.isLoadMoreEnable == false) {
                    enableLoadMore()
                }

                // No previous link means the first page, which replaces the list; later pages are
                // appended.
                if (event.data.previous == null) {
                    adapter?.setNewData((event.data as PaginatedResponse<DeviceMultiItem>).results)
                } else {
                    adapter?.addData((event.data as PaginatedResponse<DeviceMultiItem>).results ?: arrayListOf())
                }
            } else if (event.data is HashMap<*, *>) {
                // A map is taken as a complete set, so paging stops; an empty map keeps the
                // current list.
                hasReachedEnd = true
                if (event.data.isNotEmpty()) {
                    adapter?.setNewData(ArrayList((event.data as HashMap<*, DeviceMultiItem>).values))
                }
            } else {
                // Any payload that is not paginated or a map is cast to Devices; any other type
                // throws.
                val devices = event.data as Devices
                val parser = DeviceListParser(devices)

                val devs = parser.getDeviceList()
                currentPanelData()?.devices = devs
                post(EventRequestData(DataType.Areas))

                // find stops at the first match, so each follow-up request is posted at most once
                // and only when a matching device exists.
                devs.find { it is Zone && it.isCamera() }?.apply {
                    post(EventRequestData(DataType.LatestPictures))
                }

                devs.find { it is Output && it.isLock() }?.apply {
                    // Both requests share this bar, and whichever done handler runs first hides
                    // it.
                    loadingDataPB?.visibility = View.VISIBLE
                    post(EventGetYaleLocks(0))
                    post(EventGetUserRegistrationInAssaInfo(0))
                }

                val list = arrayListOf<DeviceMultiItem>()
                devs.forEach {
                    list.add(DeviceMultiItem(it))
                }
                // items is read only when the adapter is created; here it also holds the newest
                // parsed list.
                items = list

                adapter?.setNewData(items)
            }
        }
    }

//endregion

    companion object {
        const val TAG = "DevicesListFragment"
    }
}
