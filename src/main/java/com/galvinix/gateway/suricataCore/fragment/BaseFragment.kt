package com.galvinix.gateway.suricataCore.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.util.NetworkUtil
import com.galvinix.gateway.suricataCore.util.getColor

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

// This class is a base fragment that extends from Android Fragment.
// It holds all the components that must be available in all the fragments in the project.
abstract class BaseFragment : Fragment() {
    companion object {
        // An easy way to enable / disable log messages in our fragments.
        const val DEBUG_LIFECYCLE = false

        // A default tag to identify our logs.
        const val TAG = "BaseFragment"
    }

    // Declaration of the main swipe refresh layout where we want to recall requestData()
    // when the user swipes the screen from the top.
    var swipeRL: SwipeRefreshLayout? = null

    // These views are part of the content_fragment_base.xml file which is automatically inflated
    // in the onCreateView() component of this fragment.
    var errorIcon: ImageView? = null
    var errorTextView: TextView? = null
    var loadingDataPB: ProgressBar? = null
    var tryAgainBtn: Button? = null

    var contentContainer: FrameLayout? = null

    // The progressDialog is a private member of this class.
    // It is set back to null when dismissProgressDialog() is called.
    private var progressDialog: AlertDialog? = null

    // The children classes should use showLoading() and showEmpty()
    // but not permissions to change the state variables.
    enum class UIState {Loading, Content, Empty, NoConnection}
    /**
     * Only showState() changes this value.
     */
    private var currState = UIState.Loading

    // In the event that we want to get the navController
    // to use some components related with the navigation of the app, all
    // the information is already available under this method.
    fun navController(): NavController = Navigation.findNavController(requireView())

    // This function is used internally by the BaseFragment in order to
    // know if we only want to display the layout resource that will be used
    // by the child classes.
    open fun showContentOnly(): Boolean = false

    // The swipeRefresh() function is used to retrieve the swipeRefreshLayout from the children classes.
    // By default it returns the swipeRL of the base layout.
    open fun swipeRefresh(): SwipeRefreshLayout? = swipeRL

    // This method allows us to default to a tint color for the XML image drawable used
    // as error icon.
    open fun errorTintColor(): Int = getColor(R.color.gunmetal)

    // This method allows us to configure the text that should be used when displaying the emptyState
    // for a specific fragment.
    open fun emptyStateText(): String = getString(R.string.no_data)

    // This method allows us to configure the text that should be used when displaying the action button
    // of the emptyState for a specific fragment.
    open fun emptyStateActionText(): String = getString(R.string.try_again)

    // This method allows us to configure a specific action to the tryAgainBtn which
    // is a part of the emptyState.
    open fun emptyStateAction(view: View) {
        // requestData() runs before Loading is shown. The reply arrives as a MAIN_ORDERED event,
        // which is queued behind this click, so it is handled after Loading is set and Loading
        // cannot overwrite it.
        requestData()
        showState(UIState.Loading)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    // When showContentOnly() is true only the child's layout is inflated,
    // otherwise the child's layout is placed inside the base content layout.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The only way the child class can display true to this method
        // is by overriding the showContentOnly() method.
        return if (showContentOnly()) {
            // The only possible inflate statement here is to "toss" the layout used
            // by the child directly into this function.
            // The argument "attachToParent" must be false when inflating layouts in the onCreateView()
            inflater.inflate(layoutResId(), container, false)
        } else {
            // showContentOnly() is false, so we
            // inflate the base fragment content layout so that we can add the view provided
            // by the child inside its contentContainer
            val mainView: View = inflater.inflate(R.layout.content_fragment_base, container, false)

            // Once the content_fragment_base layout is inflated, we must instantiate
            // its children views for the behavior.
            swipeRL = mainView.findViewById(R.id.swipeRL)
            errorIcon = mainView.findViewById(R.id.errorIcon)
            errorTextView = mainView.findViewById(R.id.errorTextView)
            loadingDataPB = mainView.findViewById(R.id.loadingDataPB)
            tryAgainBtn = mainView.findViewById(R.id.tryAgainBtn)
            contentContainer = mainView.findViewById(R.id.contentContainer)

            // By inflating the child's layout and attaching it to contentContainer
            // this will allow us to display information on the screen to the user
            // while we're hiding the views that will tell him when we are loading data and whenever
            // our list contains no elements.
            inflater.inflate(layoutResId(), mainView.findViewById(R.id.contentContainer), true)

            // The main layout of our Fragment is now ready and we can return the mainView.
            mainView
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fragment that needs data starts in the Loading state, otherwise
        // the child's content is shown right away.
        showState(if (dataType() != null) UIState.Loading else UIState.Content)

        // If the child class is requesting any type of data dependency to the network
        // it should use the return dataType() to identify that it wants a swipeRL component
        // that must display the refreshIndicator.
        if (dataType() != null) {
            // Pull-to-refresh only requests data again. The indicator is cleared when an
            // EventReceivedData with a matching type arrives, including an error received while
            // content is shown.
            swipeRefresh()?.setOnRefreshListener { requestData() }
            swipeRefresh()?.isEnabled = true
        }

        // If the error tint must be different from the default
        // a custom override from the child class is necessary.
        errorIcon?.setColorFilter(errorTintColor())
        errorTextView?.setTextColor(errorTintColor())

        // The initView() callback is available by default for any of the children so we can do any
        // action needed here to setup our information.
        initView()
        registerSubscribers()
    }

    private fun registerSubscribers() {
        // EventBus throws if the same subscriber registers twice, hence the check. The == false
        // comparison also skips registering when App.get() or its eventBus is null.
        // onViewCreated() runs before onStart(), so this call registers first on a new view.
        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
            Log.i(TAG, "${this.javaClass.simpleName} - register")
        }
    }

    private fun unRegisterSubscribers() {
        //unregistering the class from Event Bus
        if (App.get()?.eventBus?.isRegistered(this) == true) {
            App.get()?.eventBus?.unregister(this)
            Log.i(TAG, "${this.javaClass.simpleName} - unregister")
        }
    }

    fun showLoading() {
        showState(UIState.Loading)
    }

    fun showEmpty() {
        showState(UIState.Empty)
    }

    private fun showState(uiState: UIState) {
        // In case the child content should be displayed alone we just return
        // and prevent the UI updates
        if (showContentOnly()) return

        // Recorded so that onRequestDataDone() can tell whether content is already visible when an
        // error arrives. Content-only fragments return before this line, so their currState stays
        // Loading.
        currState = uiState
        when (uiState) {
            // NOTE: On every state we are doing the operation to make visible or
            // invisible the component therefore we must do extra work to disable
            // all the components that we may have previously enabled
            // as a side effect of the previous state
            UIState.Loading -> {
                loadingDataPB?.visibility = View.VISIBLE
                arrayOf(
                    errorIcon,
                    errorTextView,
                    contentContainer,
                    tryAgainBtn
                ).forEach { it?.visibility = View.GONE }
            }
            // NOTE: By doing the reverse operation of the loading state
            // we make sure that any remaining components are at the
            // right visibility. Any other state of this UI must
            // cover this visibility with the same operations.
            UIState.Content -> {
                contentContainer?.visibility = View.VISIBLE
                arrayOf(
                    errorIcon,
                    errorTextView,
                    loadingDataPB,
                    tryAgainBtn
                ).forEach { it?.visibility = View.GONE }
            }
            // NOTE: This is the state where we hide the contentContainer
            // and progressBar and enable the views needed to show an error
            // or the need of retrieving data.
            UIState.Empty -> {
                arrayOf(errorIcon, errorTextView, tryAgainBtn).forEach { it?.visibility = View.VISIBLE }
                arrayOf(contentContainer, loadingDataPB).forEach { it?.visibility = View.GONE }

                errorIcon?.setImageResource(R.drawable.no_data_logo)
                errorTextView?.text = emptyStateText()
                tryAgainBtn?.text = emptyStateActionText()
                // Every Empty display binds this listener again, replacing the one set by
                // NoConnection.
                tryAgainBtn?.setOnClickListener(this::emptyStateAction)
            }
            // NOTE: This state is similar to the Empty state but shows
            // the no connection icon and message.
            UIState.NoConnection -> {
                // Enable the visibility for the tryAgain processing
                arrayOf(errorIcon, errorTextView, tryAgainBtn).forEach { it?.visibility = View.VISIBLE }
                arrayOf(contentContainer, loadingDataPB).forEach { it?.visibility = View.GONE }

                // Assign all the information for the error handlers
                errorIcon?.setImageResource(R.drawable.no_wifi_logo)
                errorTextView?.setText(R.string.error_no_connection)
                tryAgainBtn?.text = getString(R.string.try_again)
                // This listener calls requestData() directly, not emptyStateAction(), so a child's
                // override of that action does not apply to the NoConnection retry. The button
                // text is also fixed to try_again instead of emptyStateActionText().
                tryAgainBtn?.setOnClickListener{
                    requestData()

                    // The user may have a saved value for the content in the UI
                    // therefore the showState() is now dependant of the result
                    // of the event received onRequestDataDone()
                    showState(UIState.Loading)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // On the first start onViewCreated() has already registered, so this check skips it. After
        // onStop() has unregistered, only this block registers again.
        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
            Log.i(TAG, "${this.javaClass.simpleName} - register")
        }

        // Data is requested on every start, so coming back to the fragment loads it again. The
        // reply is handled in onRequestDataDone().
        requestData()
    }

    override fun onStop() {
        //unregistering the class from Event Bus
        unRegisterSubscribers()

        super.onStop()
    }


    /**
     * The onRequestDataDone() represents the end state of the requestData() call.
     *
     * When the received data matches dataType(), the refresh indicator is stopped and
     * the UI state is updated: Empty for missing or empty data, NoConnection or Empty for
     * errors (unless content is already shown) and Content otherwise.
     *
     * @param event: EventReceivedData is the generic event that contains the data that was
     * received and the type of data it is holding.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onRequestDataDone(event: EventReceivedData) {
        // In this case, the child handles its own states.
        if (showContentOnly()) return

        // The checks run in order, so a null or empty payload gives Empty before the Throwable
        // branch is reached. A PaginatedResponse counts as empty only when its results are empty
        // and previous is null. An empty page with a previous page, and any other non-Throwable
        // value, shows Content.
        val data = event.data

        // We must make sure that this fragment that has received the onRequestData
        // is in need of that event processing the given DataType()
        if (event.type == dataType()) {
            // Stops the refresh indicator of the swipe refresh layout
            swipeRefresh()?.isRefreshing = false

            // Detect the DataType received to take actions
            // on different types of response data
            showState(when {
                // The JSON Suricata API does response with empty lists but also
                // with paginatedResponses where no results exist therefore we must
                // set the Empty state even for error in those cases.
                data == null ||
                (data as? Collection<*>)?.isEmpty() == true ||
                (data as? Map<*, *>)?.isEmpty() == true ||
                (data as? PaginatedResponse<*>)?.results?.isEmpty() == true && (data as? PaginatedResponse<*>)?.previous == null -> {
                    UIState.Empty
                }
                data is Throwable -> {
                    // An error never replaces content already on screen. With currState at
                    // Content, the return leaves the method, keeping the state and the retry
                    // button as they were, and the refresh indicator has already been stopped
                    // above. Otherwise no network gives NoConnection, and any other error gives
                    // Empty.
                    if (!NetworkUtil.isNetworkAvailable() && currState != UIState.Content) {
                        UIState.NoConnection
                    } else if (currState != UIState.Content) {
                        UIState.Empty
                    } else {
                        // We should prevent showing Empty whenever the fragment is
                        // showing the information again.
                        return
                    }
                }
                else -> UIState.Content
            })
        }
    }

    // Posts a request event for each of the given data types.
    protected fun postRequestData(vararg dataTypes: DataType) {
        // One EventRequestData is posted per type, in the order given. With no types, nothing is
        // posted.
        dataTypes.forEach { post(EventRequestData(it)) }
    }

    // A common event bus
    protected fun post(event: Any) = App.get()?.eventBus?.post(event)

    // A common event bus that post stickies
    protected fun postSticky(event: Any) = App.get()?.eventBus?.postSticky(event)

    // Shows the progress dialog with the given message.
    protected fun showProgressDialog(message: String) {
        progressDialog = progressDialog ?: AlertDialog.Builder(requireContext()).create()
        progressDialog?.setMessage(message)
        progressDialog?.show()
    }

    // Dismisses the progress dialog and releases it.
    protected fun dismissProgressDialog() {
        // Calling this when no dialog exists does nothing. Afterwards showProgressDialog() builds a
        // new dialog.
        progressDialog?.dismiss()
        progressDialog = null
    }

    abstract fun initView()

    abstract fun layoutResId(): Int

    // The children of this fragment must
    // inform about the dataType being needed right now
    abstract fun dataType(): DataType?

    // The children of this fragment must implement how their data is requested.
    protected abstract fun requestData()
}
