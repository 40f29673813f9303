/*
 * Shows one camera zone's pictures in a sectioned list and opens them in a full-screen viewer with
 * an overlay for slideshow, delete and share. The list is loaded through the base fragment's paged
 * request flow: requestData sets the camera as the request payload, and the results come back as
 * EventReceivedData on the event bus and are fed into PicturesSectionAdapter. Taking, deleting and
 * saving pictures post events, and the matching completion events show dialogs or toasts and
 * reload the list. Whether the viewer is open, its position and the loaded pictures are saved in
 * the instance bundle, restored in onCreateView, and onViewCreated reopens the viewer. The
 * slideshow is a CountDownTimer that steps the viewer every 1500 ms and shares currentPosition,
 * isRunning and replay with the overlay's handlers.
 */
package com.galvinix.gatewaymobile.devices

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPicture
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPictureDone
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestTakePicture
import com.galvinix.gateway.suricataCore.events.EventSaveNewCameraPicture
import com.galvinix.gateway.suricataCore.events.EventTakePictureDone
import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.fragment.BaseSectionListFragment
import com.galvinix.gateway.suricataCore.network.model.response.PaginatedResponse
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.BuildConfig
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.devices.StylingOptions.Property
import com.galvinix.gatewaymobile.global.Util
import com.stfalcon.imageviewer.StfalconImageViewer
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CameraPicturesFragment : BaseSectionListFragment() {

    /**
     * Read from the "CAMERA" argument in onCreate and replaced from saved state; when null, the
     * take-picture button only shows a failure toast.
     */
    private var camera: Zone? = null

    /**
     * Set in initView; onStart dereferences it with !! when restored pictures exist, so it must be
     * assigned by then.
     */
    protected var adapter: PicturesSectionAdapter? = null

    /**
     * Only ever set from saved state; when non-null, onStart fills the adapter from it instead of
     * requesting data.
     */
    private var cameraPictures: ArrayList<Picture>? = null

    private lateinit var takePictureDlg: TakePictureDlg

    private lateinit var newPictureDlg: NewPictureDlg

    private var imageView:ImageView?=null

    /**
     * True from openViewer until the viewer's dismiss listener runs; it is saved so the viewer can
     * be reopened after recreation.
     */
    private var isDialogShown = false

    /**
     * Index into the viewer's picture list, not into the sectioned adapter; both image changes and
     * timer ticks update it.
     */
    private var currentPosition: Int = 0

    /**
     * After a slideshow finishes, replay makes the next run's first tick show positionForReplay
     * instead of advancing past it.
     */
    private var replay:Boolean=false
    private var positionForReplay:Int=0

    private var isRunning:Boolean=false
    /**
     * Set by the share handler so that the pause caused by the share chooser keeps the viewer open
     * once.
     */
    private var isSharing:Boolean=false
    private var countDownTimer: CountDownTimer? = null

    private var options = StylingOptions()

    private var overlayView: PictureOverlayView? = null

    private var viewer: StfalconImageViewer<Picture>? = null

    private var items: List<PicturesSection> = ArrayList()

    /**
     * Starts with the empty items list; sections are filled later through setNewSections and
     * addSections.
     */
    private fun createAdapter(): PicturesSectionAdapter {
        return object : PicturesSectionAdapter(
            requireContext(),
            layoutResId = R.layout.row_camera_picture,
            sectionHeadResId = R.layout.pictures_section_header,
            items
        ) {}
    }

    override fun layoutResId() = R.layout.fragment_camera_pictures

    override fun emptyStateText() = getString(R.string.no_pictures)

    override fun dataType() = DataType.Pictures

    override fun onCreate(savedBundle: Bundle?) {
        super.onCreate(savedBundle)
        camera = arguments?.getParcelable("CAMERA")
        if (camera == null)
            Log.d(TAG,"onCreate, camera is null")
        else
            Log.d(TAG,"onCreate, cameraId: ${camera?.device}")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Log.d(TAG,"onSaveInstanceState")
        outState.putBoolean(KEY_IS_DIALOG_SHOWN, isDialogShown)
        outState.putInt(KEY_CURRENT_POSITION,currentPosition)
        outState.putParcelable("CAMERA",camera)
        adapter?.apply {
            // An empty adapter is not saved, so cameraPictures stays null after restore and
            // onStart requests data again.
            if(itemCount>0)
                outState.putParcelableArrayList(KEY_PICTURES, getPictures())
        }
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        super.onPause()
        // A pause caused by sharing only clears the flag; any other pause dismisses the viewer,
        // and its dismiss listener clears isDialogShown.
        if (isSharing)
            isSharing=false
        else viewer?.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (savedInstanceState != null) {

            camera = savedInstanceState.getParcelable("CAMERA")
            cameraPictures = savedInstanceState.getParcelableArrayList(KEY_PICTURES)
            isDialogShown = savedInstanceState.getBoolean(KEY_IS_DIALOG_SHOWN)
            currentPosition = savedInstanceState.getInt(KEY_CURRENT_POSITION)
            Log.d(TAG, "onViewCreated,  currentPosition: $currentPosition")
        }
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reopens at the saved position; imageView is still null here, so no list row is available
        // as a transition source.
        if(isDialogShown)
            openViewer(currentPosition)
    }

    override fun onStart() {
        super.onStart()
        // Registers only once on the app's bus. Because the handlers are sticky, a sticky event
        // already on the bus is delivered as soon as registration happens.
        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
            Log.i(TAG, "${javaClass.simpleName} - register")
        }
        if(cameraPictures==null) {
                Log.d(TAG,"onCreate, cameraPictures is null")
                super.requestData()
        }
        else {
            Log.d(TAG,"onCreate, size of cameraPictures: ${cameraPictures?.size}")
            adapter!!.setNewSections(cameraPictures!!)
        }
    }

    /**
     * Only sets the payload for the base request; super.requestData performs the fetch, so reload
     * calls the two in that order.
     */
    override fun requestData() {
        if (camera == null)
            Log.d(TAG, "requestData, camera is null")
        requestData = camera
    }

    override fun initView() {

        recyclerView().layoutManager = layoutManager()
        val dividerItemDecorationVertical = dividerVertical()
        recyclerView().addItemDecoration(dividerItemDecorationVertical!!)
        val dividerItemDecorationHorizontal = dividerHorizontal()
        recyclerView().addItemDecoration(dividerItemDecorationHorizontal!!)
        adapter = createAdapter()
        recyclerView().adapter = adapter

        // Posts the request and keeps TakePictureDlg open until EventTakePictureDone dismisses it.
        requireView().findViewById<ImageButton>(R.id.ibCameraTakePicture).setOnClickListener {
            val camera = camera
            if (camera != null) {
                post(EventRequestTakePicture(camera))
                takePictureDlg = TakePictureDlg(requireContext(), camera.id)
                takePictureDlg.show()
            } else {
                Log.d(TAG,"camera is null")
                toastShort(R.string.failed_take_picture)
            }
        }

        // Header rows are ignored. The adapter position is mapped to an index in the picture list,
        // and the clicked row's ImageView is kept as the transition source.
        adapter?.setOnItemClickListener { _, view, position ->
                if (!adapter!!.isHeaderSection(position)) {
                    Log.d(TAG,"onItemClick , position in sections list: $position" )
                    imageView = view.findViewById<ImageView>(R.id.ivPictureByZone)
                    openViewer(adapter!!.getPositionInPicturesList(position))
                }
        }

        swipeRefresh()?.setOnRefreshListener {
            reload()
        }
    }

    private fun reload() {
        Log.d("BaseSectionListFragment", "reload")
        // Resets paging, so a later load-more counts from page 1 again.
        currPage = 1
        requestData()
        super.requestData()
    }

    private fun openViewer(startPosition: Int) {

        // toMutableList copies the panel's pictures, so overlay deletes change only this list. The
        // index from getPositionInPicturesList is used directly as an index into it, and the !!
        // below throws if there is no panel data.
        val pictures =
            currentPanelData()?.pictures?.toMutableList()
        Log.d(TAG,"openViewer,  size of pictures: ${pictures?.size}, startPosition: $startPosition")

            currentPosition = startPosition
            Log.d(TAG,"openViewer,  currentPosition: ${startPosition}")
            isDialogShown = true

            setupOverlayView(pictures!!, currentPosition)
            val builder = StfalconImageViewer
                .Builder(context, pictures) { view, picture -> loadImage(view, picture) }
                .withStartPosition(startPosition)
                .withOverlayView(overlayView)
                .withImageChangeListener {
                    currentPosition = it
                    overlayView?.update(pictures[it])
                    Log.d(
                        TAG,
                        "openViewer,  currentPosition: $currentPosition" + "position: $it"
                    )
                }
                .withBackgroundColor(Util.getColor(R.color.white))
                .withDismissListener { isDialogShown = false }
            // Each StylingOptions property switches one viewer feature; the transition is used
            // only when SHOW_TRANSITION is enabled.
            builder.apply {
                this.withHiddenStatusBar(options.isPropertyEnabled(Property.HIDE_STATUS_BAR))
                if (options.isPropertyEnabled(Property.SHOW_TRANSITION))
                    this.withTransitionFrom(imageView)
                this.allowSwipeToDismiss(options.isPropertyEnabled(Property.SWIPE_TO_DISMISS))
                this.allowZooming(options.isPropertyEnabled(Property.ZOOMING))
            }
            // isDialogShown was set to true above, so show always receives false here.
            viewer = builder.show(!isDialogShown)

    }
    /**
     * Blocks on Glide's future via submit().get(), so it must run off the main thread; the share
     * handler calls it from GlobalScope.launch. The image is copied to the fixed file
     * alarm_picture.jpg in the external cache, overwriting the previous share. On API 24 and above
     * it returns a FileProvider URI with the authority APPLICATION_ID + ".provider"; below that it
     * returns a file URI.
     */
    suspend fun get(url: String): Uri {
        val bmpFile: File = Glide.with(this)
            .asFile()
            .load(url)
            .submit()
            .get()
        val shareImage = File(context?.externalCacheDir, "alarm_picture" + ".jpg")
        bmpFile.copyTo(shareImage, true)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                requireContext(),
                BuildConfig.APPLICATION_ID + ".provider",
                shareImage
            )
        } else {
            Uri.fromFile(shareImage)
        }
    }

    /**
     * A new overlay is built on every open, and its handlers capture the same pictures list that
     * the viewer displays.
     */
    private fun setupOverlayView(pictures: MutableList<Picture>, position: Int) {
         overlayView = PictureOverlayView(requireContext()).apply {
            pictures.apply {
                Log.d(TAG, "setupOverlayView,  position: $position")
                update(pictures[position])

                // The timer is paused before dismissing so that its ticks no longer move a viewer
                // that has closed.
                onCloseViewer = {
                    if (countDownTimer!=null && isRunning) {
                        pauseTimer()
                    }
                    viewer?.dismiss()
                }
                // Play records the start position in positionForReplay, which onFinish rewinds to.
                onPlayPauseClick = {
                    if (isRunning)
                        pauseTimer()
                    else {
                        // The tick count runs from currentPosition to the last picture. For
                        // example, 10 pictures and position 3 give 10 - 3 - 1 = 6 ticks, so the
                        // timer runs for 6 * 1500 = 9000 ms. A replay's first tick stays on
                        // currentPosition, so it takes one tick more.
                        val timeInSeconds = pictures.size - currentPosition - (if (replay) 0 else 1)
                        positionForReplay =currentPosition
                        startTimer(timeInSeconds * 1500L)
                    }
                }

                // Removes the picture at the viewer's index from the shared list, then shows
                // whichever picture moved into that slot. If the last picture is removed,
                // getOrNull returns null and the overlay is left unchanged. The server's result
                // arrives as EventDeleteCameraPictureDone, which reloads the list.
                onDeleteClick = {
                    if (countDownTimer!=null && isRunning) {
                        pauseTimer()
                    }
                    post(EventDeleteCameraPicture(it.id))
                    var dialogPosition=viewer?.currentPosition() ?: 0
                    Log.d(TAG, "onDeleteClick, viewer current position: $dialogPosition")
                    pictures.removeAt(dialogPosition)
                    viewer?.updateImages(pictures)
                    pictures.getOrNull(dialogPosition)?.let { update(it) }
                }
                // The timer is paused whenever it exists, even if it is not running; isSharing
                // keeps onPause from dismissing the viewer.
                onShareClick = {picture->
                    if (countDownTimer!=null)
                        pauseTimer()
                    isSharing=true
                    GlobalScope.launch {
                        // If loading or copying fails, the error is logged and the coroutine ends
                        // without opening the chooser.
                        val uri= try {
                            get(picture.url!!)
                        } catch (e: Exception) {
                            Log.e(TAG, "onShareClick, failed to load picture", e)
                            return@launch
                        }
                        val sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.type = "image/*"

                        // The read grant lets the receiving app open the content URI returned by
                        // get.
                        sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        sharingIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        sharingIntent.putExtra(Intent.EXTRA_STREAM, uri)
                        // Type 1 gives the subject "Alarm picture"; any other value gives "Saved
                        // picture".
                        val type= if (picture.type==1) "Alarm picture"
                        else "Saved picture"
                        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, type)
                        // Inside the overlay's apply block, context resolves to the overlay view's
                        // context.
                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_using)))
                    }

                }

            }
        }
    }

    /**
     * CountDownTimer fires its first onTick immediately on start, then once every 1500 ms until
     * the duration runs out.
     */
    private fun startTimer(timeInMilliSeconds: Long) {
        countDownTimer = object : CountDownTimer(timeInMilliSeconds, 1500L) {
            override fun onTick(millisUntilFinished: Long) {
                // On a replay, the first tick only clears the flag, so the rewound picture is
                // shown before the slideshow advances.
                if (replay) {
                    replay = false
                } else currentPosition += 1

                viewer?.setCurrentPosition(currentPosition)
            }
            // Switches the button to the replay icon and rewinds currentPosition without moving
            // the viewer; the viewer jumps back on the next run's first tick.
            override fun onFinish() {
                overlayView?.findViewById<ImageButton>(R.id.ibOverlayPlayPause)
                    ?.setImageResource(
                        R.drawable.ic_replay_arrow)
                currentPosition = positionForReplay
                replay=true
                isRunning=false
            }
        }.start()
        isRunning=true
        overlayView?.findViewById<ImageButton>(R.id.ibOverlayPlayPause)?.setImageResource(
            R.drawable.ic_pause_button)
    }

    /**
     * Cancelling keeps currentPosition, so the next play resumes from the current picture, and its
     * tick count is recomputed from there.
     */
    private fun pauseTimer() {
        countDownTimer?.cancel()
        isRunning=false
        overlayView?.findViewById<ImageButton>(R.id.ibOverlayPlayPause)?.setImageResource(R.drawable.ic_play_button)
    }

    /**
     * Shows the loading animation while the image loads, and the broken-image icon on failure or a
     * null URL.
     */
    private fun loadImage(imageView: ImageView, picture: Picture?) {
                Glide.with(requireContext()).load(picture?.url)
                    .fitCenter()
                    .apply(
                        RequestOptions()
                            .placeholder(R.drawable.loading_animation)
                            .error(R.drawable.ic_broken_image)
                    )
                    .into(imageView)
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventTakePictureDone) {
        // The lateinit check covers a sticky event delivered before the dialog was ever created.
        if (::takePictureDlg.isInitialized) takePictureDlg.dismiss()

        if (event.picture == null) {
            toastShort(getString(R.string.failed_take_picture))
        } else {
            // A non-null picture opens NewPictureDlg with the camera and picture from the event.
            newPictureDlg = NewPictureDlg(requireContext(),event.camera,event.picture!!)
            newPictureDlg.show()
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventDeleteCameraPictureDone) {
        // Reloads from page 1 so the list reflects the deletion.
        toastShort(getString(R.string.picture_deleted))
        reload()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventSaveNewCameraPicture) {
        // перезаписываем значение объекта из currentPanelData(),
        // если имя зоны совпадает с именем зоны объекта, который пришел в Subscribe
        val picture = event.picture
        // Throws if no panel data exists. Only the first map entry whose zone name matches exactly
        // (case-sensitive) is updated; entries with a null zoneName are skipped.
        val panelData=currentPanelData()!!
        val hashMap=  panelData.latestPicturesMap
        for (item in hashMap) {
            val alarmedPicture=item.value
            val zoneName=alarmedPicture.zoneName
            if (zoneName!=null) {
                if (zoneName.equals(event.zone.name, false)) {
                    alarmedPicture.created = picture.created
                    alarmedPicture.panelTime = picture.panelTime
                    alarmedPicture.url = picture.url
                    break
                }
            }
        }
        // Reloads the list after updating the latest picture so the new picture appears.
        reload()
    }

    /**
     * Starts loading the next page when three items remain. Each load increments currPage and
     * reuses the camera payload already set by requestData; after the last page, loadMoreEnd(true)
     * stops further loads.
     */
    private fun enableLoadMore() {

        adapter?.setPreLoadNumber(3)
        adapter?.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {


            if (hasReachedEnd) {
                adapter?.loadMoreEnd(true)
            } else {
                currPage += 1
                Log.d(TAG, "enableLoadMore, currPage: $currPage")
                super.requestData()
            }
        }, recyclerView())
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventReceivedData) {

        // Events for other data types posted on the same bus are ignored.
        if (event.type != dataType()) {
            return
        }
        val data = event.data
        // Stops the load-more spinner before the new page is applied.
        if (adapter != null && adapter!!.isLoadMoreEnable) {
            adapter?.loadMoreComplete()
        }

        if (data is PaginatedResponse<*>) {
            val paginated = data as PaginatedResponse<Picture>
            val list = paginated.results
            if (list != null && list.isNotEmpty()) {
                // If pageSize() returned 20, a full page of 20 with a non-null next keeps paging,
                // while a page of 12 marks the end.
                hasReachedEnd = paginated.next==null || list.size < pageSize()
                // Load-more is enabled only once, on the first response that shows more pages
                // exist.
                if (!hasReachedEnd && adapter != null && !adapter!!.isLoadMoreEnable) {
                    enableLoadMore()
                }

                // A response with no previous page is the first page and replaces the sections;
                // later pages are appended. An empty result leaves the adapter unchanged.
                if (paginated.previous==null)
                    adapter?.setNewSections(list)
                else adapter?.addSections(list)
            }
        }
        else if (data is List<*>){
            // A plain list or map is a single unpaged result, so the end is reached immediately.
            hasReachedEnd = true
            if ((data as List<Picture>).isNotEmpty())
                adapter?.setNewSections(data)
        }
        else if (data is HashMap<*, *>){
            hasReachedEnd = true
            val hashMap = data as HashMap<Long,Picture>
                if (hashMap.isNotEmpty())
                    // The map's values become the sections, in the map's iteration order.
                    adapter?.setNewSections(ArrayList(hashMap.values))
        }
        adapter!!.notifyDataSetChanged()
    }

    override fun onDestroy() {

        // Unregisters through EventBus.getDefault().
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    companion object {
        const val TAG="CameraPicturesFragment"
        private const val KEY_PICTURES = "PICTURES"
        private const val KEY_IS_DIALOG_SHOWN = "IS_DIALOG_SHOWN"
        private const val KEY_CURRENT_POSITION = "CURRENT_POSITION"
    }

}
