/*
 * Shows one IP camera's screen. It hands the stream arguments to an embedded
 * BaseStreamCameraFragment, finds the camera in DataRepo's current panel data by device id, and
 * wires a motion-detection switch, a push-to-talk intercom toggle and an events-history button.
 * Requests go out as events on the app event bus, and results come back through the @Subscribe
 * handlers on the main thread, which re-enable controls and update state. The companion flags
 * motionOn, recordingOn and recordingStarted hold motion, blink and recording state and are shared
 * across instances. onCreateView must run first, because it sets ipCamera, motionOn and the audio
 * file path that later handlers read.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.media.MediaRecorder
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.Toast
import android.widget.ToggleButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.Navigation
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.components.DataRepo
import com.galvinix.gateway.suricataCore.events.EventArmIpCamera
import com.galvinix.gateway.suricataCore.events.EventArmIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventDisarmIpCamera
import com.galvinix.gateway.suricataCore.events.EventDisarmIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventSendIpCameraAudio
import com.galvinix.gateway.suricataCore.events.EventSendIpCameraAudioDone
import com.galvinix.gateway.suricataCore.events.EventUpgradeIpCamera
import com.galvinix.gateway.suricataCore.events.EventUpgradeIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventZoomInIpCameraDone
import com.galvinix.gateway.suricataCore.events.EventZoomOutIpCameraDone
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.network.model.response.IpCamera
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.IOException

/**
 * The class is set as the child stream fragment's fullScreenSwitch in onCreateView, and
 * onFullScreenModeChanged resizes this screen's own layout in response.
 */
class IpCameraFragment : Fragment(), FullScreenSwitch {
    private var tBtnIntercom: ToggleButton? = null
    private var timer: CountDownTimer? = null
    private var switchMotionDetection: Switch? = null
    private var recorder: MediaRecorder? = null
    /**
     * Empty until initAudioRecoder runs. Every recording is written to this one path and the same
     * path is posted for sending, so each new recording targets the file of the previous one.
     */
    private var fileName: String = ""
    /**
     * Null when no camera in the current panel data matches deviceId. In that case the switch,
     * history button and send step do nothing.
     */
    private var ipCamera: IpCamera? = null
    private var deviceId: String? = null
    private var llControls: LinearLayout? = null
    private var flVideoPlayer: FrameLayout? = null

    companion object {
        /**
         * Companion fields are shared by every instance of this fragment.
         */
        var motionOn = false
        /**
         * Only alternates the intercom icon between two reds on each timer tick; it has no effect
         * on the recorder.
         */
        var recordingOn = true
        /**
         * Set only after MediaRecorder.start succeeds, and cleared in stopRecording. This makes
         * stopping run once per recording and keeps a file from being sent unless recording really
         * began.
         */
        var recordingStarted = false
        const val TAG = "IpCameraFragment"
        const val DEVICE_ID_ARG = "device_id"
        const val DEVICE_UID_ARG = "device_uid_arg"
        const val IMG_PREVIEW_ARG = "img_preview_arg"
        const val AUDIO_SAMPLING_RATE_4K = 48000
        const val AUDIO_SAMPLING_RATE_HD = 16000
        /**
         * 200 * 1024 = 204800 bytes. This is the recorder's size cap.
         */
        const val AUDIO_FILE_MAX_SIZE = 200 * 1024L
        const val RECORD_REQUEST_CODE = 100
        /**
         * Milliseconds: the countdown stops a recording after 25 seconds.
         */
        const val AUDIO_MAX_RECORD_LIMIT = 25000L
        /**
         * Matched against the reported camera model with case ignored, so "crow_camera" also
         * counts as HD.
         */
        const val HD_CAMERA = "CROW_CAMERA"
    }

    /**
     * requireView throws if the view does not exist yet, so this is only usable from handlers that
     * run after onCreateView.
     */
    fun navController(): NavController = Navigation.findNavController(requireView())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        deviceId = arguments?.getString(DEVICE_ID_ARG)
        val ipCameraFragment = inflater.inflate(R.layout.fragment_ip_camera, container, false)
        llControls = ipCameraFragment.findViewById(R.id.llControls)
        flVideoPlayer = ipCameraFragment.findViewById(R.id.flVideoPlayer)

        // The non-null cast throws unless the layout's streamFragment is a
        // BaseStreamCameraFragment, so the layout must declare that child.
        val baseStreamCameraFragment =
            childFragmentManager.findFragmentById(R.id.streamFragment) as BaseStreamCameraFragment
        baseStreamCameraFragment.uid = arguments?.getString(DEVICE_UID_ARG)
        baseStreamCameraFragment.imagePreviewUrl = arguments?.getString(IMG_PREVIEW_ARG)
        baseStreamCameraFragment.fullScreenSwitch = this

        // Takes the first camera whose device id equals deviceId and ignores later duplicates. A
        // null deviceId matches only a camera whose id is also null.
        ipCamera = DataRepo.get().currentPanelData()?.ipCameras?.firstOrNull {
            it.getDevice()?.getDeviceId() == deviceId
        }

        if (ipCamera?.getDevice()?.getUserData()?.getMotion() != null) {
            // motionOn takes the camera's reported motion state; otherwise it is reset to off.
            motionOn = ipCamera?.getDevice()?.getUserData()?.getMotion()?.getState()!!
        } else {
            motionOn = false
        }

        // The child gets "HD_CAMERA" only for the CROW_CAMERA model. Any other model, including a
        // missing one, gives "4K_CAMERA".
        if (HD_CAMERA.equals(ipCamera?.getDevice()?.getHardware()?.getCameraModel(), ignoreCase = true)) {
            baseStreamCameraFragment.cameraModel = "HD_CAMERA"
        } else {
            baseStreamCameraFragment.cameraModel = "4K_CAMERA"
        }

        // This call comes after the motion state lookup because the switch's initial checked state
        // is read from motionOn.
        initSwitchMotionDetection(ipCameraFragment)
        initBtnEventsHistory(ipCameraFragment)
        initAudioRecoder()
        initBtnIntercom(ipCameraFragment)
        return ipCameraFragment
    }

    /*
    Btn to start recording and send audio to a camera
     */
    private fun initBtnIntercom(ipCameraFragment: View) {
        tBtnIntercom = ipCameraFragment.findViewById(R.id.tBtnIntercom)
        // Only an explicit false from getOnline blocks intercom use; a null online state lets
        // recording proceed. When offline, the icon is reset and nothing is recorded or sent.
        tBtnIntercom?.setOnCheckedChangeListener { _, isChecked ->
            if (ipCamera?.getDevice()?.getOnline() == false) {
                val imgMicRes = ContextCompat.getDrawable(requireContext(), R.drawable.ic_microphone)
                tBtnIntercom!!.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    imgMicRes,
                    null,
                    null
                )
                toastShort("Camera is offline")
                return@setOnCheckedChangeListener
            }

            if (isChecked) {
                startRecording()
            } else if (recordingStarted) {
                stopRecording()
                // Posts the cache file path, not its bytes. The outcome arrives in
                // onSendIpCameraAudioDone.
                ipCamera?.let { App.get()?.eventBus?.post(EventSendIpCameraAudio(it, fileName)) }
            }
        }
    }

    /*
    Btn for opening EventsHistory screen
     */
    private fun initBtnEventsHistory(ipCameraFragment: View) {
        ipCameraFragment.findViewById<Button>(R.id.btnEventsHistory).setOnClickListener {
            // Does nothing when the camera or its id is missing.
            ipCamera?.getDevice()?.getDeviceId()?.let { deviceId ->
                navController().navigate(
                    R.id.videoEventsFragment,
                    bundleOf(DEVICE_ID_ARG to deviceId)
                )
            }
        }
    }

    /*
    Switch motion detection on/off
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initSwitchMotionDetection(ipCameraFragment: View) {
        switchMotionDetection = ipCameraFragment.findViewById(R.id.switchMotionDetection)
        switchMotionDetection?.isChecked = motionOn
        // Acts on touch rather than on check change, so onArmIpCameraDone and onDisarmIpCameraDone
        // can set isChecked without posting another request.
        switchMotionDetection?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                // The request is chosen from motionOn, not from the switch's new position. Off
                // posts an arm event and on posts a disarm event, and the switch stays disabled
                // until the matching Done handler re-enables it.
                if (event?.action == MotionEvent.ACTION_UP && ipCamera != null) {
                    if (!motionOn) {
                        switchMotionDetection?.isEnabled = false
                        App.get()?.eventBus?.post(ipCamera?.let { EventArmIpCamera(it) })
                    } else {
                        switchMotionDetection?.isEnabled = false
                        App.get()?.eventBus?.post(ipCamera?.let { EventDisarmIpCamera(it) })
                    }
                }
                // Hands the event to the switch's normal handling so it still toggles visually;
                // returns true if the view is null.
                return view?.onTouchEvent(event) ?: true
            }
        })
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code is ignored here.
        if (requestCode == RECORD_REQUEST_CODE) {
            // Granting starts recording straight away. Denying unchecks the toggle, whose listener
            // then skips stopping because recordingStarted is still false.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recordAudio()
            } else {
                Toast.makeText(
                    requireContext(),
                    getString(R.string.record_audio_permission_required),
                    Toast.LENGTH_LONG
                ).show()
                tBtnIntercom?.isChecked = false
            }
        }
    }

    private fun initAudioRecoder() {
        // A fixed file name in the app's cache directory.
        fileName = File(requireContext().cacheDir, "audio.aac").toString()
    }

    private fun startRecording() {
        // The first use without permission only requests it, and recording starts later from
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.RECORD_AUDIO
            )
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), RECORD_REQUEST_CODE)
        } else {
            recordAudio()
        }
    }

    private fun recordAudio() {
        toastShort("Recording...")
        toastShort("Press again to stop recording")

        // HD cameras take a lower sampling rate than 4K cameras
        val SAMPLING_RATE = if (HD_CAMERA.equals(ipCamera?.getDevice()?.getHardware()?.getCameraModel(), ignoreCase = true)) {
            AUDIO_SAMPLING_RATE_HD
        } else {
            AUDIO_SAMPLING_RATE_4K
        }
        // MediaRecorder needs the audio source set before the output format, and the format before
        // the file, encoder and prepare, so this order must be kept.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            setOutputFile(fileName)
            setAudioSamplingRate(SAMPLING_RATE)
            setAudioChannels(1)
            // The recorder stops itself at 204800 bytes even if the 25-second timer has not
            // finished.
            setMaxFileSize(AUDIO_FILE_MAX_SIZE)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

            // A failed prepare releases the recorder and returns from recordAudio itself, because
            // apply is inline. No timer is started and recordingStarted stays false.
            try {
                prepare()
            } catch (e: IOException) {
                Log.e(TAG, "prepare() failed")
                release()
                return
            }
            start()
            recordingStarted = true
        }

        // 25000 ms with 500 ms ticks gives about 50 ticks. The icon switches on each tick, so it
        // blinks about once a second.
        timer = object : CountDownTimer(AUDIO_MAX_RECORD_LIMIT, 500) {
            override fun onTick(millisUntilFinished: Long) {
                val imgMicRes: Drawable?
                if (recordingOn) {
                    imgMicRes = ContextCompat.getDrawable(requireContext(), R.drawable.ic_microphone_light_red_48)
                    recordingOn = false
                } else {
                    imgMicRes = ContextCompat.getDrawable(requireContext(), R.drawable.ic_microphone_red_48)
                    recordingOn = true
                }
                tBtnIntercom?.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    imgMicRes,
                    null,
                    null
                )
            }

            override fun onFinish() {
                // Unchecking fires the listener with isChecked false, which stops recording and
                // posts the recorded file; stopRecording below then returns early because
                // recordingStarted is already false.
                tBtnIntercom?.isChecked = false
                stopRecording()
                Toast.makeText(
                    requireContext(),
                    "Maximum time recording limit is reached",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
        timer?.start()
    }

    private fun stopRecording() {
        // Makes repeat calls harmless. The toggle listener, onFinish and onStop can all reach this
        // method for the same recording.
        if (!recordingStarted) {
            Log.d(TAG, "Recording wasn't started")
            return
        }

        recorder?.apply {
            // stop throws a RuntimeException when no valid audio was captured, for example when
            // stopped right after start. The recorder is still released in that case.
            try {
                stop()
            } catch (e: RuntimeException) {
                Log.e(TAG, "stop() failed")
            }
            release()
        }
        recordingStarted = false
        recorder = null
        // Cancelling keeps onFinish from firing later and unchecking the toggle for a recording
        // that has already ended.
        timer?.cancel()

        // Restores the selector drawable that the blinking icons replaced.
        val imgMicRes = ContextCompat.getDrawable(requireContext(), R.drawable.microphone_selector)
        tBtnIntercom?.setCompoundDrawablesWithIntrinsicBounds(
            null,
            imgMicRes,
            null,
            null
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first registration happens here. onStart registers again only when onStop has
        // unregistered, because greenrobot EventBus throws if the same subscriber is registered
        // twice.
        App.get()?.eventBus?.register(this)
        Log.i(TAG, javaClass.simpleName + " - register")
    }

    override fun onStart() {
        super.onStart()

        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
            Log.i(TAG, javaClass.simpleName + " - register")
        }

        // Checked on every start, so the prompt appears again each time the screen returns while
        // the firmware still reports that confirmation is needed.
        ipCamera?.getDevice()?.getFirmware()?.let {
            val showUpdate = ipCamera?.getDevice()?.getFirmware()?.getUpgradeConfirmationNeeded() == true
            if (showUpdate) {
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.update_camera))
                    .setMessage(R.string.update_available)
                    .setPositiveButton(getString(R.string.update_now)) { _, _ ->
                        post(EventUpgradeIpCamera(ipCamera!!))
                    }
                    .setNegativeButton(getString(R.string.cancel)) { _, _ -> }
                    .create()
                    .show()
            }
        }
    }

    override fun onStop() {
        // Unregistering first means Done events posted while stopped are not delivered to this
        // fragment.
        App.get()?.eventBus?.unregister(this)
        Log.i(TAG, javaClass.simpleName + " - unregister")
        timer?.cancel()
        // Ends any active recording without posting the file.
        stopRecording()
        // Handles a recorder left set while recordingStarted was false, which stopRecording skips.
        recorder?.release()
        recorder = null
        super.onStop()
    }

    /*
    Handlers for the results of camera requests
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onSendIpCameraAudioDone(e: EventSendIpCameraAudioDone) {
        // Success is only logged. Failure also shows a toast.
        if (e.error == null) {
            Log.d(TAG, "Audio file sent")
        } else {
            toastShort("Failed to send audio file")
            Log.d(TAG, "Failed to send audio file. Code error: ${e.error?.message}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onUpgradeIpCameraDone(e: EventUpgradeIpCameraDone) {
        if (e.error == null) {
            toastShort("Camera upgraded")
        } else {
            toastShort("Failed to upgrade camera")
            Log.d(TAG, "Failed to upgrade camera. Code error: ${e.error?.message}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onZoomInIpCameraDone(e: EventZoomInIpCameraDone) {
        // Success is silent; only errors produce a toast and a log entry.
        if (e.error != null) {
            toastShort("Zooming in failed")
            Log.d(TAG, "Zooming in failed. Code error: ${e.error?.message}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onZoomOutIpCameraDone(e: EventZoomOutIpCameraDone) {
        if (e.error != null) {
            toastShort("Zooming out failed")
            Log.d(TAG, "Zooming out failed. Code error: ${e.error?.message}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDisarmIpCameraDone(e: EventDisarmIpCameraDone) {
        // Re-enabled whatever the outcome. On failure the switch and motionOn go back to on, the
        // state before the disarm request.
        switchMotionDetection?.isEnabled = true
        if (e.error == null) {
            switchMotionDetection?.isChecked = false
            motionOn = false

            toastShort(getString(R.string.motion_detection_off))
        } else {
            switchMotionDetection?.isChecked = true
            motionOn = true
            toastShort("Failed to turn off motion detection")
            Log.d(TAG, "Failed to turn off motion detection. Code error: ${e.error?.message}")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onArmIpCameraDone(e: EventArmIpCameraDone) {
        // Mirrors onDisarmIpCameraDone. Success turns both the switch and motionOn on, and failure
        // returns them to off.
        switchMotionDetection?.isEnabled = true
        if (e.error == null) {
            switchMotionDetection?.isChecked = true
            motionOn = true
            toastShort(getString(R.string.motion_detection_on))
        } else {
            switchMotionDetection?.isChecked = false
            motionOn = false
            toastShort("Failed to turn on motion detection")
            Log.d(TAG, "Failed to turn on motion detection. Code error: ${e.error?.message}")
        }
    }

    override fun onFullScreenModeChanged(isFullscreen: Boolean) {
        if (isFullscreen) {
            // Hide Bottom controls
            llControls?.visibility = View.GONE
            (flVideoPlayer?.layoutParams as LinearLayout.LayoutParams).apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
                height = LinearLayout.LayoutParams.MATCH_PARENT
                flVideoPlayer?.layoutParams = this
            }
        } else {
            // Leaving fullscreen shows the controls again and returns the player to wrap-content
            // height at full width.
            llControls?.visibility = View.VISIBLE
            (flVideoPlayer?.layoutParams as LinearLayout.LayoutParams).apply {
                width = LinearLayout.LayoutParams.MATCH_PARENT
                height = LinearLayout.LayoutParams.WRAP_CONTENT
                flVideoPlayer?.layoutParams = this
            }
        }
    }
}
