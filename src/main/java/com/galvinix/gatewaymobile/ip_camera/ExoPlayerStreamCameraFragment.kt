/*
 * Plays a camera stream over RTMP in an ExoPlayer PlayerView, switches the view between an inline
 * 200dp layout and an immersive fullscreen layout, and turns pinch gestures into zoom requests
 * posted on the app event bus. createPlayer releases any previous player, builds a new one with
 * custom buffer durations, wires up the touch and fullscreen handlers, and registers the fragment
 * as the player listener. Playback state callbacks drive the progress bar and overlay images. An
 * idle player is rebuilt from the URL stored in SharedPreference under "videoUrl", up to three
 * times before playback starts again. Fullscreen state changes only through switchScreenMode, and
 * the pinch listener shares the fragment's scale, position and size fields, which survive player
 * rebuilds.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.util.Log
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
import android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
import android.view.View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
import android.view.View.SYSTEM_UI_FLAG_VISIBLE
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.EventZoomInIpCamera
import com.galvinix.gateway.suricataCore.events.EventZoomOutIpCamera
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.network.model.request.ZoomVideoRequest
import com.galvinix.gateway.suricataCore.util.getDrawable
import com.galvinix.gateway.suricataCore.util.getScreenHeight
import com.galvinix.gateway.suricataCore.util.getScreenWidth
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.global.SharedPreference
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.LoadControl
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.util.EventLogger
import kotlinx.android.synthetic.main.fragment_exo_player_stream_camera.*

class ExoPlayerStreamCameraFragment : BaseStreamCameraFragment(), Player.EventListener {
    private var trackSelector: DefaultTrackSelector? = null
    // Holds the source that was passed to prepare, and is cleared together with the player in
    // releasePlayer.
    private var videoSource: ProgressiveMediaSource? = null
    // Null whenever no player exists, and releasePlayer uses that null to decide whether there is
    // anything to tear down.
    private var player: SimpleExoPlayer? = null
    // Set only in switchScreenMode. The button handler reads it to pick the opposite orientation,
    // and onScaleEnd sends zoom requests only while it is true.
    var fullscreen = false
    // Counts the recreations made from STATE_IDLE since playback last started, and
    // onIsPlayingChanged resets it to 0.
    private var countRetry = 0

    // Cumulative pinch scale across all gestures, kept between 0.1 and 5.0. onScaleEnd compares it
    // with 1 to choose between zooming in and zooming out.
    private var scaleFactor = 1.0
    // Screen height and width in pixels, captured in createPlayer and used as divisors for the
    // zoom request. They start at 1 so a division never hits zero before the first capture.
    private var height = 1
    private var width = 1
    // Zoom window size, where 1.0 means the full picture. Each zoom-in divides it by that pinch's
    // factor, and zoom-out resets it.
    private var size: Double = 1.0
    // Pan offset in screen pixels, accumulated from pinch focus points and reset to 0 on zoom-out.
    private var posX: Float = 0f
    private var posY: Float = 0f
    // Rebuilt on every createPlayer call, so a retry also replaces the gesture listener.
    private var scaleGestureDetector: ScaleGestureDetector? = null

    // Hands the base class the progress bar from the synthetic layout views, and the next two
    // overrides do the same for the preview image and the no-video image.
    override fun progressBar(): ProgressBar {
        return progressBar
    }

    override fun imagePreview(): ImageView {
        return imagePreview
    }

    override fun noVideo(): ImageView {
        return no_video
    }

    // Found inside the PlayerView controller by the id exo_fullscreen_icon, and stays null until
    // initFullScreenBtn runs.
    private var fullscreenButton: ImageView? = null

    // Flipped on every finger-up. It starts false to match setControllerAutoShow(false).
    private var isControllerVisible = false

    // Buffer durations in milliseconds. Loading aims to keep between 32 s and 64 s of media
    // buffered.
    val DEFAULT_MIN_BUFFER_MS = 32000
    val DEFAULT_MAX_BUFFER_MS = 64000


    // Zero lets playback start as soon as any media is buffered. After a stall, 2000 ms must be
    // buffered again before playback resumes.
    var DEFAULT_BUFFER_FOR_PLAYBACK_MS = 0
        private set

    val DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 2000

    override fun layoutResId(): Int {
        return R.layout.fragment_exo_player_stream_camera
    }

    // Releases the old player first, so only one player and one set of listeners exist at a time,
    // even when this is called again from the STATE_IDLE retry.
    override fun createPlayer(mediaUrl: String) {
        Log.d("BaseFragment", "createPlayer()")
        releasePlayer()
        width = getScreenWidth(requireActivity())
        height = getScreenHeight(requireActivity())
        // The labelled do/while(false) runs its body exactly once, and no shown break targets the
        // label.
        DEFAULT_SETTINGS@ do {
            val loadControl: LoadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(
                    DEFAULT_MIN_BUFFER_MS,
                    DEFAULT_MAX_BUFFER_MS,
                    DEFAULT_BUFFER_FOR_PLAYBACK_MS,
                    DEFAULT_BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS
                )
                .createDefaultLoadControl()
            // This local shadows the trackSelector field, and it is the instance given to both the
            // player and the EventLogger.
            val trackSelector = DefaultTrackSelector(requireContext())
            val bandwidthMeter = DefaultBandwidthMeter.Builder(requireContext()).build()
            player = SimpleExoPlayer.Builder(requireContext())
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter)
                .build()

            // RtmpDataSourceFactory makes the progressive source read the URL as an RTMP stream,
            // with DefaultExtractorsFactory detecting the container format.
            val videoSource = Uri.parse(mediaUrl)
            this.videoSource =
                ProgressiveMediaSource.Factory(RtmpDataSourceFactory(), DefaultExtractorsFactory())
                    .createMediaSource(videoSource)

            // The property was assigned on the line above, so it is non-null for the !! here.
            player?.prepare(this.videoSource!!, false, false)
            player?.playWhenReady = true
            // The fragment's own progress bar stands in for the PlayerView spinner, which is
            // turned off on the next line. STATE_READY and STATE_ENDED hide it again.
            progressBar().visible(true)
            videoView.setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
            videoView.setBackgroundColor(Color.WHITE)
            videoView.setShutterBackgroundColor(Color.LTGRAY)
            videoView.setControllerAutoShow(false)

            scaleGestureDetector = ScaleGestureDetector(
                requireContext(),
                CustomOnScaleGestureListener(videoView)
            )

            // Every event goes to the scale detector first, and the listener returns true, so the
            // PlayerView never sees the touch events itself.
            videoView.setOnTouchListener { v, event ->
                scaleGestureDetector?.onTouchEvent(event)

                // Each finger-up toggles the controller manually, because automatic showing is
                // disabled above.
                if (event.action == MotionEvent.ACTION_UP) {
                    if (!isControllerVisible) {
                        videoView.showController()
                    } else {
                        videoView!!.hideController()
                    }
                    isControllerVisible = !isControllerVisible
                    // Reports the tap as a click for accessibility, as Android expects from a
                    // custom touch listener.
                    v.performClick()
                }
                true
            }

            // Logs playback and track events to logcat.
            player?.addAnalyticsListener(
                EventLogger(trackSelector)
            )
            // Routes state, playing and error callbacks to this fragment, and releasePlayer
            // removes the listener again.
            player?.addListener(this)
            videoView.player = player
        } while (false)
        initFullScreenBtn()
    }

    // The click forces the opposite fixed orientation, updates the layout at once through
    // switchScreenMode, and after 5 s hands rotation back to the sensor.
    private fun initFullScreenBtn() {
        fullscreenButton = videoView.findViewById(R.id.exo_fullscreen_icon)
        fullscreenButton?.setOnClickListener {
            if (fullscreen) {
                requireActivity().requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
                // Hand the orientation back to the sensor after the forced rotation
                videoView.postDelayed({
                    activity?.requestedOrientation = SCREEN_ORIENTATION_SENSOR
                }, 5000)
                switchScreenMode(false)
            } else {
                requireActivity().requestedOrientation = SCREEN_ORIENTATION_LANDSCAPE
                videoView.postDelayed({
                    activity?.requestedOrientation = SCREEN_ORIENTATION_SENSOR
                }, 5000)

                switchScreenMode(true)
            }
            fullScreenSwitch?.onFullScreenModeChanged(fullscreen)
        }
    }

    // Restores the system bars and action bar, then gives the view a fixed height of 200dp
    // converted to pixels, for example 200 × 2.75 density = 550 px. FIXED_HEIGHT derives the width
    // from the video's aspect ratio.
    private fun exitFullScreenVideo() {
        requireActivity().window.decorView.systemUiVisibility = SYSTEM_UI_FLAG_VISIBLE
        if (activity is AppCompatActivity && (activity as AppCompatActivity).supportActionBar != null) {
            (activity as AppCompatActivity).supportActionBar!!.show()
        }

        // The cast requires videoView to sit directly in a RelativeLayout, and it throws
        // ClassCastException otherwise.
        val params = videoView.layoutParams as RelativeLayout.LayoutParams
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params.height = (200 * requireContext().resources.displayMetrics.density).toInt()
        videoView.layoutParams = params
        videoView.resizeMode = RESIZE_MODE_FIXED_HEIGHT
    }

    // Immersive sticky mode hides the status and navigation bars, and a swipe only reveals them
    // briefly. RESIZE_MODE_FILL stretches the video to the whole screen without keeping its aspect
    // ratio.
    private fun enterFullScreenVideo() {
        requireActivity().window.decorView.systemUiVisibility =
            SYSTEM_UI_FLAG_IMMERSIVE_STICKY or SYSTEM_UI_FLAG_FULLSCREEN or SYSTEM_UI_FLAG_HIDE_NAVIGATION
        if (activity is AppCompatActivity && (activity as AppCompatActivity).supportActionBar != null) {
            (activity as AppCompatActivity).supportActionBar!!.hide()
        }
        val params = videoView.layoutParams as RelativeLayout.LayoutParams
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT
        params.height = RelativeLayout.LayoutParams.MATCH_PARENT
        videoView.layoutParams = params
        videoView.resizeMode = RESIZE_MODE_FILL
    }

    // Runs only when the hosting activity handles orientation changes itself. Landscape enters
    // fullscreen, and every other orientation value leaves it.
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            switchScreenMode(true)
        } else {
            switchScreenMode(false)
        }
    }

    // This is the only place that sets fullscreen. It also swaps the button icon, applies the
    // matching layout and notifies fullScreenSwitch.
    private fun switchScreenMode(toSetFullscreenMode: Boolean) {
        if (toSetFullscreenMode) {
            Log.d("Exoplayer", "ORIENTATION_LANDSCAPE")
            fullscreenButton?.setImageDrawable(
                getDrawable(R.drawable.ic_full_screen_exit_24)
            )

            fullscreen = true
            enterFullScreenVideo()
        } else {
            Log.d("Exoplayer", "ORIENTATION_PORTRAIT")
            fullscreenButton?.setImageDrawable(
                getDrawable(R.drawable.ic_full_screen_24)
            )

            fullscreen = false
            exitFullScreenVideo()
        }
        fullScreenSwitch?.onFullScreenModeChanged(fullscreen)
    }

    // Only logs the error here. After a fatal error ExoPlayer goes to STATE_IDLE, where
    // onPlayerStateChanged can rebuild the player.
    override fun onPlayerError(error: ExoPlaybackException) {
        when (error.type) {
            ExoPlaybackException.TYPE_SOURCE -> {
                Log.d("BaseFragment", "TYPE_SOURCE: " + error.sourceException.message)
            }

            ExoPlaybackException.TYPE_RENDERER -> {
                Log.d("BaseFragment", "TYPE_RENDERER: " + error.rendererException.message)
            }

            ExoPlaybackException.TYPE_UNEXPECTED -> {
                Log.d("BaseFragment", "TYPE_UNEXPECTED: " + error.unexpectedException.message)
            }

            ExoPlaybackException.TYPE_REMOTE -> {
                Log.d("BaseFragment", "TYPE_REMOTE: " + error.message)
            }
        }
    }

    // Pauses the player and detaches the listener before releasing it, so the discarded player
    // sends no more callbacks to this fragment. It also unbinds the view from the player.
    override fun releasePlayer() {
        Log.d("BaseFragment", "releasePlayer()")
        if (player != null) {
            player?.playWhenReady = false
            player!!.removeListener(this)
            player!!.release()
            player = null
            videoSource = null
            trackSelector = null
            videoView.player = null
        }
    }

    // Once playback really starts, the retry budget of three is restored for any later failure.
    override fun onIsPlayingChanged(isPlaying: Boolean) {
        if (isPlaying) {
            countRetry = 0
            Log.d("onIsPlayingChanged", "Playing")
        } else {
            Log.d("onIsPlayingChanged", "Not playing")
        }
    }

    // The STATE_IDLE retry runs while countRetry is 0, 1 or 2, which gives three rebuilds. At 3
    // the player stays idle. The !! throws if the "videoUrl" preference is missing.
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Log.d("BaseFragment", "ExoPlayerState : $playbackState")
        when (playbackState) {
            Player.STATE_IDLE -> {
                Log.d("BaseFragment", "STATE_IDLE")
                noVideo().visible(false)
                imagePreview().visible(false)
                if (countRetry < 3) {
                    // Recreate the player from the stored URL, at most three times in a row
                    countRetry++

                    Log.d("BaseFragment", "STATE_IDLE, countRetry: $countRetry")

                    val mediaUrl = SharedPreference(requireContext()).getValueString("videoUrl")
                    createPlayer(mediaUrl!!)
                }
            }

            Player.STATE_BUFFERING -> {
                Log.d("BaseFragment", "STATE_BUFFERING")
                progressBar().visible(true)
                imagePreview().visible(false)
                noVideo().visible(false)
                // Each time buffering starts, playback jumps to the window's default position.
                player?.seekToDefaultPosition()
            }

            // Ready and ended both hide all three overlays, and no branch here makes the no-video
            // image visible.
            Player.STATE_READY -> {
                Log.d("BaseFragment", "STATE_READY")
                progressBar().visible(false)
                noVideo().visible(false)
                imagePreview().visible(false)
            }

            Player.STATE_ENDED -> {
                Log.d("BaseFragment", "STATE_ENDED")
                progressBar().visible(false)
                noVideo().visible(false)
                imagePreview().visible(false)
            }

            else -> {}
        }
    }

    // An inner class, so it reads and writes the fragment's scale and pan fields directly.
    private inner class CustomOnScaleGestureListener(private val player: PlayerView) :
        ScaleGestureDetector.SimpleOnScaleGestureListener() {
        /**
         * The cumulative scaleFactor at gesture start, so that scaleFactor / pinchStart gives this
         * gesture's own factor. For example, 2.0 at start and 3.0 at the end give a pinch of 1.5.
         */
        private var pinchStart = 1.0

        /**
         * Multiplies in the detector's factor and clamps the result, so 4.0 × 1.5 = 6.0 is stored
         * as 5.0.
         */
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            scaleFactor *= scaleGestureDetector.scaleFactor
            scaleFactor = Math.max(0.1, Math.min(scaleFactor, 5.0))
            return super.onScale(scaleGestureDetector)
        }

        /**
         * Returning true is what makes the detector keep delivering onScale and onScaleEnd for
         * this gesture.
         */
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
            pinchStart = scaleFactor
            return true
        }

        /**
         * Acts only in fullscreen, and an HD_CAMERA model only gets a toast. The branch depends on
         * the cumulative factor, so a pinch from 2.0 down to 1.5 still zooms in, with pinch 0.75,
         * a negative offset change and a size that grows.
         */
        override fun onScaleEnd(detector: ScaleGestureDetector) {
            if (fullscreen) {
                if ("HD_CAMERA" == cameraModel) {
                    getString(R.string.zoom_not_supported).toastShort()
                } else
                    if (scaleFactor > 1) {
                        getString(R.string.zooming_in).toastShort()
                        // This uses the factor of the whole pinch, taken from the cumulative
                        // scaleFactor. Example: focus 300, posX 0, factor 1.2 gives dx = 60, so
                        // posX becomes 60 and size 1.0 / 1.2 ≈ 0.83.
                        val pinch = scaleFactor / pinchStart
                        val dx = (detector.focusX - posX) * (pinch - 1).toFloat()
                        val dy = (detector.focusY - posY) * (pinch - 1).toFloat()

                        Log.d(
                            "onScaleEnd",
                            "center:(${detector.focusX};${detector.focusY}), scale:${detector.scaleFactor}"
                        )
                        Log.d("onScaleEnd", "pos:($posX;${posY})")
                        posX += dx
                        posY += dy
                        size /= pinch

                        Log.d("onScaleEnd", "pos:(${posX};${posY}) size:${size}")
                        // Screen pixels are normalised by the captured dimensions. For example,
                        // posY 40 and posX 60 on a 1080 × 1920 screen give 40/1080 ≈ 0.037 and
                        // 60/1920 ≈ 0.031.
                        val request = ZoomVideoRequest(
                            posY.toDouble() / width,
                            posX.toDouble() / height,
                            size
                        )
                        // The event carries the camera uid together with the request.
                        App.get()?.eventBus?.post(uid?.let { EventZoomInIpCamera(it, request) })
                    } else {
                        getString(R.string.zooming_out).toastShort()

                        // Zoom-out resets the pan offset and window size, so the next zoom-in
                        // starts again from the full picture.
                        posX = 0F
                        posY = 0F
                        size = 1.0
                        App.get()?.eventBus?.post(uid?.let { EventZoomOutIpCamera(it) })
                    }
            }
        }

    }

}
