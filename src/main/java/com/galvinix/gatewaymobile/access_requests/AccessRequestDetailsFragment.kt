package com.galvinix.gatewaymobile.access_requests

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.EventAcceptAssaRequest
import com.galvinix.gateway.suricataCore.events.EventAcceptAssaRequestDone
import com.galvinix.gateway.suricataCore.events.EventGetAssaAccessRequest
import com.galvinix.gateway.suricataCore.events.EventGetAssaAccessRequestDone
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocks
import com.galvinix.gateway.suricataCore.events.EventGetYaleLocksDone
import com.galvinix.gateway.suricataCore.events.EventRejectAssaRequest
import com.galvinix.gateway.suricataCore.events.EventRejectAssaRequestDone
import com.galvinix.gateway.suricataCore.extensions.formatTo
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.extensions.toDate
import com.galvinix.gateway.suricataCore.network.model.response.AccessTimeWindow
import com.galvinix.gateway.suricataCore.network.model.response.ServiceProviderBranding
import com.galvinix.gateway.suricataCore.network.model.response.YaleLock
import com.galvinix.gateway.suricataCore.util.dateTimeFormat
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *  Fragment to display information about a Service Provider that had scheduled an access request.
 *  Enables user to:
 *      - Grant access
 *      - Reject access
 */
class AccessRequestDetailsFragment : Fragment() {

    // Mandatory fields
    private lateinit var accessRequestId : String

    // UI
    /** Progress Bar*/
    private lateinit var pbAccessRequest: ProgressBar

    /** Service Provider Logo*/
    private lateinit var ivServiceProviderLogo: ImageView

    /** Service Provider Label*/
    private lateinit var tvServiceProviderLabel: TextView

    /** Access Request Description*/
    private lateinit var tvDescription: TextView

    /** Access Request Start Validity*/
    private lateinit var tvStartValidity: TextView

    /** Access Request End Validity*/
    private lateinit var tvEndValidity: TextView

    /** Drop-down with available Locks*/
    private lateinit var spinnerLocks: Spinner
    /**
     * Stays null until EventGetYaleLocksDone delivers a non-null list; the accept click and
     * getLockIdByName rely on that check.
     */
    private var yaleLocks: ArrayList<YaleLock>? = null

    /** Button to accept an access request*/
    private lateinit var btnAccept: Button

    /** Button to reject an access request*/
    private lateinit var btnReject: Button

    /**
     * Uses requireView(), so it throws if called while the fragment has no view.
     */
    fun navController(): NavController {
        return Navigation.findNavController(requireView())
    }

    /**
     *  On Receiving of Access Request ID
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The ID is set only when arguments exist; without arguments the field stays
            // uninitialised and its first use throws, and a missing key throws here.
            accessRequestId = it.getString("ACCESS_REQUEST_ID")!!
            Log.d(TAG, "")
        }

        // Registration has to come before onStart posts its requests, or their Done replies would
        // not reach this fragment.
        registerSubscribers()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_access_request_details, container, false)
        // The views have to be bound here, before onStart and the event handlers use them.
        initView(view)

        return view
    }

    /**
     *  Initialize All Views in the screen
     */
    private fun initView(view: View) {
        // Progress Bar
        pbAccessRequest = view.findViewById(R.id.pbAccessRequest)

        // Service Provider Logo
        ivServiceProviderLogo = view.findViewById(R.id.ivServiceProviderLogo)

        // Service Provider Label
        tvServiceProviderLabel = view.findViewById(R.id.tvServiceProviderLabel)

        // Access Request description
        tvDescription = view.findViewById(R.id.tvDescription)

        // Access Request Start Validity
        tvStartValidity = view.findViewById(R.id.tvStartValidity)

        // Access Request END Validity
        tvEndValidity = view.findViewById(R.id.tvEndValidity)

        // Drop-down with All Locks
        spinnerLocks = view.findViewById(R.id.spinnerLocks)

        btnAccept = view.findViewById(R.id.btnAccept)
        // An empty list is handled like a missing one, so getLockIdByName is never reached with
        // null locks.
        btnAccept.setOnClickListener {
            // Check if there are any locks in the API
            if (yaleLocks.isNullOrEmpty()) {
                toastShort(getString(R.string.no_door_chosen))
                return@setOnClickListener
            }

            // Retrieve the chosen Lock from the drop-down
            val lockId = getLockIdByName(spinnerLocks.selectedItem.toString())
            // The spinner holds names only, so the ID comes from a name lookup; an unmatched name
            // gets the same toast as having no locks.
            if (lockId != null) {
                pbAccessRequest.visibility = View.VISIBLE
                // Hidden again by the EventAcceptAssaRequestDone handler.
                post(EventAcceptAssaRequest(accessRequestId, lockId))
            }
            else { // Otherwise, there is no Lock Selected
                toastShort(getString(R.string.no_door_chosen))
            }
        }

        btnReject = view.findViewById(R.id.btnReject)
        btnReject.setOnClickListener {
            // No progress bar is shown here, and the reject reply does not hide it.
            post(EventRejectAssaRequest(accessRequestId))
        }
    }

    /**
     *  Called when view is attached
     *  Starts retrieving data from the API
     */
    override fun onStart() {
        // Two requests share one progress bar, so the first reply to arrive hides it while the
        // other may still be pending.
        super.onStart()
        registerSubscribers()

        // Show the X close button when this is the access request destination.
        navController().currentDestination?.let {
            // The close icon replaces the up arrow only on this destination.
            if (it.id == R.id.accessRequestFragment) {
                (requireActivity() as AppCompatActivity).supportActionBar?.setHomeAsUpIndicator(
                    R.drawable.ic_close_white_36)
            }
        }

        // Retrieve all the Information
        pbAccessRequest.visibility = View.VISIBLE

        // Retrieve information about an Access Request
        post(EventGetAssaAccessRequest(accessRequestId))

        // Retrieve information about all Locks provided from the API
        post(EventGetYaleLocks(0))
    }

    /**
     *  Subscriber to EventGetAssaAccessRequestDone
     *  Called when retrieving information about an access request
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventGetAssaAccessRequestDone) {
        pbAccessRequest.visibility = View.INVISIBLE

        // On null only a toast is shown, and the fields keep their layout values.
        if (event.accessRequest == null) toastShort(
            getString(R.string.request_not_found))
        else {
            // Display a service provider details
            tvServiceProviderLabel.text = event.accessRequest!!.serviceProviderLabel
            tvDescription.text = event.accessRequest!!.serviceDescription
            setServiceProviderLogo(event.accessRequest!!.serviceProviderBranding)
            setValidity(event.accessRequest!!.accessTimeWindow)
            // Accept stays enabled only while accessGranted is null, so a request already answered
            // cannot be accepted again; reject stays enabled.
            btnAccept.isEnabled = event.accessRequest!!.accessGranted == null
        }
    }

    /**
     *  Subscriber to EventGetYaleLocksDone
     *  Called when retrieving information about all Locks in API
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventGetYaleLocksDone) {
        pbAccessRequest.visibility = View.INVISIBLE

        // On null the previous yaleLocks stays as it was. An empty list builds an empty spinner,
        // and accepting then shows no_door_chosen.
        if (event.yaleLocks == null) {
            toastShort(getString(R.string.no_locks))
        }else{
            // Unnamed locks are left out, so spinner positions need not match indices in
            // yaleLocks.
            val locksName = ArrayList<String>()

            // Copy Locks Information locally
            yaleLocks = event.yaleLocks

            // Get all Locks' names and save them into an array
            yaleLocks!!.forEach { lock ->
                if (!lock.name.isNullOrEmpty()) locksName.add(lock.name!!)
            }

            // Create an View Adapter for the Drop-Down menu
            val adapterForLocksName = ArrayAdapter(
                requireContext(), android.R.layout.simple_list_item_1, locksName
            )
            spinnerLocks.adapter = adapterForLocksName
        }
    }

    /**
     *  Subscriber to EventAcceptAssaRequestDone for on EventAcceptAssaRequest
     *  Called when accepting an access request
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventAcceptAssaRequestDone) {
        pbAccessRequest.visibility = View.INVISIBLE

        // A null lockId is the failure signal; the screen stays open.
        if (event.lockId == null) toastShort(getString(R.string.failed))
        else {
            toastShort(getString(R.string.success))

            // If accepting is succeeded, go back to Access Requests List View
            navController().navigate(R.id.accessRequestListFragment)
        }
    }

    /**
     *  Subscriber to EventRejectAssaRequestDone for on EventRejectAssaRequest
     *  Called when rejecting an access request
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventRejectAssaRequestDone) {
        // Navigates back whether or not the reject succeeded.
        if (event.accessRequestId == null) toastShort(getString(R.string.request_not_found))
        else toastShort(getString(R.string.access_request_rejected))

        // Go back to Access Requests List View
        navController().navigate(R.id.accessRequestListFragment)
    }

    /**
     *  Parsing all the Locks' names and find the Lock ID by comparing
     *      it to the chosen Lock name from the drop-down dialog
     */
    private fun getLockIdByName(lockName: String): String? {
        // The caller checks that yaleLocks is non-empty first. With duplicate names the first
        // match wins, and unnamed locks are never matched.
        yaleLocks!!.forEach {
            if (lockName == it.name) return it.id
        }

        return null
    }

    /**
     *  Display Service Provider Logo
     */
    private fun setServiceProviderLogo(serviceProviderBranding: ServiceProviderBranding?) {
        // Without a logo URL the image view is left unchanged.
        if (serviceProviderBranding?.logoUrl != null) {
            Glide.with(requireContext())
                .load(serviceProviderBranding.logoUrl)
                .apply(RequestOptions().placeholder(R.drawable.loading_animation).error(
                    R.drawable.ic_circle))
                .into(ivServiceProviderLogo)
        }
    }

    /**
     *  Set up the validity for an Access Request. Full DATE TIME
     */
    private fun setValidity(accessTimeWindow: AccessTimeWindow?) {
        val startValidity = accessTimeWindow?.startValidity?.toDate()
        val endValidity = accessTimeWindow?.endValidity?.toDate()

        // If the time window or either validity is missing, or the conversion gives null, that
        // field is left empty.
        val start = startValidity?.formatTo(dateTimeFormat)
        val end = endValidity?.formatTo(dateTimeFormat)

        tvStartValidity.text = start
        tvEndValidity.text = end
    }

    companion object {
        /**
         * Used only by the debug log in onCreate; the register logs use their own tag.
         */
        const val TAG = "AccessRequestFragment"
    }

    override fun onStop() {
        // Unregistered before super.onStop, so replies that arrive after this are not delivered to
        // this fragment.
        unRegisterSubscribers()
        super.onStop()
    }

    private fun registerSubscribers() {
        // The isRegistered check avoids registering twice, which EventBus rejects with an
        // exception.
        if(App.get()!=null && App.get()?.eventBus?.isRegistered(this) == false){
            App.get()?.eventBus?.register(this)
            Log.i("DeviceInfoFragment", "${javaClass.simpleName} - register")
        }
    }

    private fun unRegisterSubscribers() {
        // Unregistering only when registered keeps repeated stops harmless.
        if(App.get()?.eventBus?.isRegistered(this) == true){
            App.get()?.eventBus?.unregister(this)
            Log.i("DeviceInfoFragment", "${javaClass.simpleName} - unregister")
        }
    }
}
