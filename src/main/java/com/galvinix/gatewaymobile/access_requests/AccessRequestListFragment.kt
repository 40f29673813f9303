/*
 * Shows access requests as a list whose rows give the description, validity window, service
 * provider logo, door name and an accepted or pending status. onStart posts a request for lock
 * data. A lock list that arrives through EventReceivedData or EventGetYaleLocksDone is stored in
 * yaleLocks and triggers a redraw, so rows can turn a lockId into a door name. Access request data
 * arrives as an EventReceivedData whose type matches dataType() and replaces the adapter contents.
 * Tapping a row posts EventOpenAccessRequestScreen with that request's id, and the accept and
 * reject completion events show a toast and call reload().
 */
package com.galvinix.gatewaymobile.access_requests

import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventAcceptAssaRequestDone
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocksDone
import com.galvinix.gateway.suricataCore.events.EventOpenAccessRequestScreen
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRejectAssaRequestDone
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.extensions.formatTo
import com.galvinix.gateway.suricataCore.extensions.toDate
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.fragment.BaseListFragment
import com.galvinix.gateway.suricataCore.network.model.response.AccessRequest
import com.galvinix.gateway.suricataCore.network.model.response.AccessRequestsResponse
import com.galvinix.gateway.suricataCore.network.model.response.YaleLock
import com.galvinix.gateway.suricataCore.util.getColor
import com.galvinix.gateway.suricataCore.util.getDateTimeFormat
import com.galvinix.gateway.suricataCore.util.getDimenPixels
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccessRequestListFragment : BaseListFragment<AccessRequest>() {

    /**
     * Stays null until a lock list arrives; while it is null, setDoorName skips the lookup and
     * rows show only the door label.
     */
    private var yaleLocks: ArrayList<YaleLock>? = null

    companion object {
        const val TAG = "AccRequestListFragment"
    }

    override fun onStart() {
        super.onStart()
        // Asks for the lock list on every start; the answer comes back through
        // onEvent(EventReceivedData) with DataType.Locks.
        post(EventRequestData(DataType.Locks))
        // The back arrow icon is swapped in only when this fragment is the current destination of
        // the nav graph.
        navController().currentDestination?.let {
            if (it.id == R.id.accessRequestListFragment) {
                val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
                actionBar?.setHomeAsUpIndicator(R.drawable.ic_back_arrow_24)
            }
        }
    }

    override fun initView() {
        super.initView()
        fab()?.visible(false)
        (recyclerView().adapter as BaseQuickAdapter<AccessRequest, BaseViewHolder>).addFooterView(View(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomMargin = getDimenPixels(R.dimen.dp_72)
            }
        })
        // The !! relies on super.initView() having created the adapter.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            Log.d(TAG, "onItemClick ")
            val item = adapter.getItem(position) as AccessRequest
            // AccessRequestsMainActivity subscribes to this event and navigates to the request
            // screen, passing the id as ACCESS_REQUEST_ID.
            post(EventOpenAccessRequestScreen(item.accessRequestId))
        }
    }

    override fun itemLayoutResId() = R.layout.row_access_request

    override fun convertItemToView(helper: BaseViewHolder, item: AccessRequest) {
        setDescription(helper, item)
        setValidity(helper, item)
        setServiceProviderLogo(helper, item)
        setDoorName(helper, item)
        setAccessRequestStatus(helper, item)
    }

    private fun setDoorName(helper: BaseViewHolder, item: AccessRequest) {
        var doorString = "${getString(R.string.door)}: "

        // A door name is looked up only when accessGranted is non-null, the locks are loaded and
        // the request has a lockId. setAccessRequestStatus also requires accessGranted to be
        // non-empty, so an empty accessGranted can show a door name next to Pending.
        val doorName = if (item.accessGranted == null || yaleLocks == null || item.lockId == null) {
            null
        } else {
            // Returns null when no loaded lock has this id, which leaves just the label.
            getLockNameById(item.lockId!!)
        }
        // For example, if R.string.door reads "Door" and the lock name is "Front", the text is
        // "Door: Front"; with no match it stays "Door: ".
        doorString = if (doorName != null) {
            "$doorString$doorName"
        } else {
            doorString
        }
        helper.setText(R.id.tvDoorName, doorString)
    }

    /**
     * Does a linear scan and returns the name of the first lock whose id matches; callers must
     * ensure yaleLocks is non-null.
     */
    private fun getLockNameById(lockId: String): String? {
        yaleLocks!!.forEach {
            if (lockId == it.id) {
                return it.name
            }
        }
        return null
    }

    override fun emptyStateText() = getString(R.string.no_access_requests)

    override fun emptyStateActionText() = ""

    /**
     * onEvent(EventReceivedData) compares incoming data against this type to pick out the access
     * request list.
     */
    override fun dataType() = DataType.AccessRequests

    private fun setDescription(helper: BaseViewHolder, item: AccessRequest) {
        helper.setText(R.id.tvDescription, item.serviceDescription)
    }

    private fun setAccessRequestStatus(helper: BaseViewHolder, item: AccessRequest) {
        // Both null and empty accessGranted count as pending.
        if (item.accessGranted?.isNotEmpty() == true) {
            helper.setText(R.id.tvRequestStatus, R.string.accepted)
            helper.setTextColor(R.id.tvRequestStatus, getColor(R.color.green))
        } else {
            helper.setText(R.id.tvRequestStatus, R.string.pending)
            helper.setTextColor(R.id.tvRequestStatus, getColor(R.color.gray))
        }
    }

    private fun setServiceProviderLogo(helper: BaseViewHolder, item: AccessRequest) {
        // No image request is made when the branding or its logoUrl is null; otherwise the loading
        // animation shows during the load and a circle shows on error.
        item.serviceProviderBranding?.let {
            it.logoUrl?.let {
                Glide.with(requireContext())
                        .load(item.serviceProviderBranding!!.logoUrl)
                        .apply(RequestOptions()
                                .placeholder(R.drawable.loading_animation)
                                .error(R.drawable.ic_circle))
                        .into(helper.getView<ImageView>(R.id.ivServiceProviderLogo))
            }
        }
    }

    private fun setValidity(helper: BaseViewHolder, item: AccessRequest) {
        // Each request must carry both validity values, because a missing time window or date
        // throws at the !! below.
        val startValidity = item.accessTimeWindow?.startValidity?.toDate()
        val endValidity = item.accessTimeWindow?.endValidity?.toDate()
        helper.setText(R.id.tvValidity, "${startValidity!!.formatTo(getDateTimeFormat())} - ${endValidity!!.formatTo(getDateTimeFormat())}")
    }

    /**
     * Because the subscription is sticky, a completion posted before this fragment registered is
     * still delivered. A null lockId is treated as "request not found".
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventAcceptAssaRequestDone) {
        if (event.lockId == null) {
            toastShort(getString(R.string.request_not_found))
        } else {
            toastShort(getString(R.string.access_request_accepted))
            reload()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onEvent(event: EventRejectAssaRequestDone) {
        // Rejection success is judged by accessRequestId, whereas acceptance is judged by lockId.
        if (event.accessRequestId == null) {
            toastShort(getString(R.string.request_not_found))
        } else {
            toastShort(getString(R.string.access_request_rejected))
            reload()
        }
    }

    /**
     * An empty result list leaves the current rows and the loading indicator unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    override fun onEvent(event: EventReceivedData) {
        if (event.type == dataType()) {
            event.data?.let {
                if (it is AccessRequestsResponse) {
                    if (it.result.isNotEmpty()) {
                        loadingDataPB?.visibility = View.INVISIBLE
                        adapter?.setNewData(it.result)
                        adapter?.notifyDataSetChanged()
                    }
                }
            }
        } else if (event.type == DataType.Locks) {
            if (event.data!= null) {
                // The data is assumed to be an ArrayList<YaleLock>; notifyDataSetChanged rebinds
                // the rows so door names fill in.
                yaleLocks = event.data as ArrayList<YaleLock>
                adapter?.notifyDataSetChanged()
            } else {
                toastShort(getString(R.string.no_locks))
            }

        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventGetYaleLocksDone) {
        // The loading indicator is hidden whether or not locks arrived.
        loadingDataPB?.visibility = View.INVISIBLE
        if (event.yaleLocks == null) {
            toastShort(getString(R.string.no_locks))
        } else {
            yaleLocks = event.yaleLocks
            adapter?.notifyDataSetChanged()
        }
    }
}
