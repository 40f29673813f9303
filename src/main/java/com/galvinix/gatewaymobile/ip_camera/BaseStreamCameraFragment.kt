/*
 * Abstract fragment that asks for a camera stream over the event bus and hands the returned URL to
 * a subclass-provided player. Assigning uid posts a live RTMP request, and assigning videoName
 * once eventId is set posts a recorded-clip request. onData receives the reply on the main thread
 * and either shows the no-video icon or plays the first parsed URL. On API N and above the player
 * lives between onStart and onStop, and below N between onResume and onPause. uid, videoName and
 * videoUrl are written to SharedPreference so a recreated fragment can re-request the stream.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.os.Build
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import com.bumptech.glide.Glide
import com.galvinix.gateway.suricataCore.components.ComponentData.StreamRequestData
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.fragment.BaseFragment
import com.galvinix.gateway.suricataCore.network.model.response.StreamData
import com.galvinix.gateway.suricataCore.network.services.IpCamerasApi.StreamType
import com.galvinix.gatewaymobile.global.SharedPreference
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseStreamCameraFragment : BaseFragment() {

    companion object{
        const val DEVICE_UID_ARG = "device_uid_arg"
        const val EVENT_ID_ARG = "event_id_arg"
        const val IMG_PREVIEW_ARG = "img_preview_arg"
        const val VIDEO_NAME_ARG = "video_name_arg"
        const val HD_CAMERA = "HD_CAMERA"
    }

    /**
     * The setter persists a non-null uid and immediately posts a live RTMP stream request for it.
     * Assigning null only clears the field.
     */
    var uid: String? = null
        set(uid) {
            field = uid
            if (uid != null) {
                SharedPreference(requireContext()).save("uid", field!!)
                post(
                    EventRequestData(
                        type = DataType.StreamData, requestData = StreamRequestData(
                            StreamType.RTMP,
                            deviceUid = field
                        )
                    )
                )
            }
        }
    /**
     * Has no setter, so it must already hold a value when videoName is assigned, or no clip
     * request is sent.
     */
    var eventId: String? = null
    var videoName: String? = null
        set(videoName){
            field = videoName
            // A request is posted only when both values are non-null, for example when the
            // fragment was opened with event arguments.
            if(eventId != null && videoName != null){
                SharedPreference(requireContext()).save("videoName", videoName!!)
                post(
                    EventRequestData(
                        type = DataType.StreamData, requestData = StreamRequestData(
                            eventId = eventId,
                            videoName = videoName
                        )
                    )
                )
            }
        }
    var imagePreviewUrl: String? = null
    var cameraModel: String? = null
    var fullScreenSwitch: FullScreenSwitch? = null

    override fun showContentOnly(): Boolean = true

    override fun dataType(): DataType {
        return DataType.StreamData
    }

    /**
     * eventId must be assigned before videoName so that videoName's setter sees it. If both a
     * device uid and event arguments are present, two separate stream requests are posted.
     */
    override fun requestData() {
        uid = arguments?.getString(DEVICE_UID_ARG)
        eventId = arguments?.getString(EVENT_ID_ARG)
        videoName = arguments?.getString(VIDEO_NAME_ARG)
        imagePreviewUrl = arguments?.getString(IMG_PREVIEW_ARG)
    }

    override fun initView() {
        Log.d("BaseFragment", "initView() is called")
        progressBar().visible(true)
        // The preview is loaded with Glide only when a URL was passed; otherwise the view is
        // hidden.
        if(imagePreviewUrl != null) {
            imagePreviewUrl?.let {
                Glide.with(requireContext())
                    .load(it)
                    .into(imagePreview())
                imagePreview().visible(true)
            }
        } else{
            Log.d("BaseFragment", "imagePreviewUrl is NULL")
            imagePreview().visible(false)
        }
    }

    protected abstract fun progressBar(): ProgressBar
    protected abstract fun noVideo(): ImageView

    protected abstract fun imagePreview(): ImageView

    protected abstract fun createPlayer(mediaUrl: String)

    protected abstract fun releasePlayer()

    /**
     * Caches the last received URL so onStart or onResume can rebuild the player after it was
     * released, without a new request.
     */
    protected var videoUrl: String? = null

    private fun playVideo(url: String) {
        videoUrl = url
        SharedPreference(requireContext()).save("videoUrl", videoUrl!!)
        videoUrl?.let { createPlayer(it) }
    }

    /**
     * MAIN_ORDERED runs the handler on the main thread, queued after the posting call returns, so
     * view updates here never run on a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onData(event: EventReceivedData) {
        Log.d("BaseFragment", "onData!!!!!!!!!!!!!!!!!!")
        if (event.type == DataType.StreamData && event.data is Throwable) {
            noVideo().visible(true)
            Log.d("BaseFragment", event.data.toString())
        }
        // A StreamData reply hides the no-video icon even when parsing yields no URL, in which
        // case nothing is played.
        if (event.type == DataType.StreamData && event.data is StreamData) {
            noVideo().visible(false)
            // Only the first parsed entry's URL is played.
            event.data.parse()?.first()?.url?.let {
                playVideo(it)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // When uid is missing, it is restored from preferences and the stream is requested again.
        // Otherwise the player is rebuilt from the cached videoUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (uid == null) {
                uid = SharedPreference(requireContext()).getValueString("uid")
                Log.d("BaseFragment", "uid $uid")
                post(
                    EventRequestData(
                        type = DataType.StreamData, requestData = StreamRequestData(
                            StreamType.RTMP, deviceUid = uid
                        )
                    )
                )
            }else{
                videoUrl?.let { createPlayer(it) }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Below API N, the player is released on pause, matching its creation in onResume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onResume() {
        super.onResume()
        Log.d("BaseFragment", "onResume()")
        // Below API N, this mirrors onStart's logic, so the player is created on each resume.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (uid == null) {
                uid = SharedPreference(requireContext()).getValueString("uid")
                Log.d("BaseFragment", "uid $uid")
                post(
                    EventRequestData(
                        type = DataType.StreamData, requestData = StreamRequestData(
                            StreamType.RTMP, deviceUid = uid
                        )
                    )
                )
            } else {
                videoUrl?.let { createPlayer(it) }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        Log.d("BaseFragment", "onStop()")
        // On API N and above, the player is released when the fragment stops being visible,
        // matching its creation in onStart.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
    }

    override fun onDestroy() {
        Log.d("BaseFragment", "onDestroy()")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer()
        }
        // Preferences are cleared before super.onDestroy so that requireContext is still usable.
        SharedPreference(requireContext()).clearSharedPreference()
        super.onDestroy()
    }
}
