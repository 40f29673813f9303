/*
 * Plays a looping siren and speaks area state changes aloud, both driven by EventBus events
 * handled on background threads. The areas map is seeded from the current panel data when the
 * component starts and reseeded when the selected panel changes. Each incoming area is compared
 * with its stored copy, spoken about when its state changes to armed, disarmed or stay armed, and
 * then stored. Siren toggles create or release a MediaPlayer that starts once async preparation
 * finishes, and a main-looper handler stops it after one minute. The companion settings are read
 * at each announcement, so calling initialize changes only later announcements.
 */
package com.galvinix.gateway.suricataCore.components

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.R
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventSelectedPanel
import com.galvinix.gateway.suricataCore.events.EventToggleSiren
import com.galvinix.gateway.suricataCore.network.model.response.Area
import com.galvinix.gateway.suricataCore.persistence.Prefs
import com.galvinix.gateway.suricataCore.util.getString
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.IOException

/**
 * A component responsible to provide various sound notifications, i.e. siren playback and voice assistant
 */
class ComponentSoundNotification : Component() {

    companion object {
        val TAG = "ComponentSoundNotification"

        var disarmedTemplateVoiceResId = R.string.disarmed_template
        var armedTemplateVoiceResId = R.string.armed_template
        var stayArmedTemplateVoiceResId = R.string.stay_armed_template
        var usePanelName = false

        /**
         * Each template resource is formatted with one argument, the panel or area name.
         */
        fun initialize(
                usePanelName: Boolean,
                disarmedTemplateVoiceResId: Int,
                armedTemplateVoiceResId: Int,
                stayArmedTemplateVoiceResId: Int
        ) {
            this.disarmedTemplateVoiceResId = disarmedTemplateVoiceResId
            this.armedTemplateVoiceResId = armedTemplateVoiceResId
            this.stayArmedTemplateVoiceResId = stayArmedTemplateVoiceResId
            this.usePanelName = usePanelName
        }
    }

    private val areas = HashMap<Int, Area>()
    private var textToSpeech: TextToSpeech? = null

    override fun onStart() {
        super.onStart()
        // Seeding the map first means the first update for an already known area is compared
        // against its real prior state and not announced blindly.
        areas.putAll(DataRepo.get().currentPanelData()?.areasMap ?: HashMap())
        textToSpeech = TextToSpeech(App.get()) {}
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onAlarm(event: EventToggleSiren) {
        // With the siren turned off in the settings, an alarm plays nothing.
        if (event.isOn && Prefs.Bool.IS_SIREN_ENABLED.get()) {
            initAndStartSound()
        } else {
            stopSiren()
        }
    }

    private var mp: MediaPlayer? = null
    private val sirenHandler = Handler(Looper.getMainLooper())

    /**
     * Synchronized because the EventBus background thread, the prepared listener and the handler's
     * stop callback can all reach the shared player.
     */
    @Synchronized
    private fun initAndStartSound() {
        val audioManager =
                App.get()?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // In silent or vibrate ringer mode the siren is not played at all.
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_NORMAL) return
        // Releases any previous player and cancels its pending auto-stop before a new one is
        // built.
        stopSiren()
        mp = MediaPlayer()
        mp?.setAudioStreamType(AudioManager.STREAM_RING)
        mp?.setVolume(
                audioManager.getStreamVolume(AudioManager.STREAM_RING).toFloat(),
                audioManager.getStreamVolume(AudioManager.STREAM_RING).toFloat()
        )
        val uri = Uri.parse(
                "android.resource://" + App.get()?.packageName + "/" + R.raw.siren
        )
        mp?.isLooping = true
        mp?.setOnPreparedListener {
            startSiren()
        }
        // If the data source fails, mp becomes null, so the safe call to prepareAsync below does
        // nothing and no siren plays.
        try {
            mp?.setDataSource(App.get()!!, uri)
        } catch (e: IOException) {
            e.printStackTrace()
            mp?.release()
            mp = null
        }
        mp?.prepareAsync()
    }

    @Synchronized
    private fun startSiren() {
        // A player that is already playing is left alone and its timer is not restarted.
        if (mp?.isPlaying == false) {
            mp?.start()
            sirenHandler.removeCallbacksAndMessages(null)
            // The delay is 1 × 60 × 1000 = 60000 ms, so the siren stops one minute after it
            // starts.
            sirenHandler.postDelayed({
                stopSiren()
            }, 1 * 60 * 1000L)
        }
    }

    @Synchronized
    fun stopSiren() {
        // Clearing pending callbacks keeps an old auto-stop from cutting off a siren started
        // later.
        sirenHandler.removeCallbacksAndMessages(null)
        mp?.release()
        mp = null
    }

    /**
     * Tracks the area changes and makes a notification if needed
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventReceivedData) {
        when (event.type) {
            DataType.Area ->
                (event.data as? Area)?.let {
                    announceNewAreaStateIfNeeded(it)
                }
            // Each element is cast to Area, so a list holding anything else throws
            // ClassCastException.
            DataType.Areas -> (event.data as? List<*>)?.let {
                for (areaData in it) {
                    announceNewAreaStateIfNeeded(areaData as Area)
                }
            }
            else -> {}
        }
    }

    private fun announceNewAreaStateIfNeeded(
        newAreaData: Area
    ) {
        // An area not yet in the map is only stored at the end, without an announcement.
        areas[newAreaData.id]?.let {
            if (newAreaData.state != it.state) {
                // Any other state skips speaking, but the new data is still stored below.
                val resId = when (newAreaData.state) {
                    Area.AreaState.Armed ->
                        armedTemplateVoiceResId
                    Area.AreaState.Disarmed ->
                        disarmedTemplateVoiceResId
                    Area.AreaState.StayArmed ->
                        stayArmedTemplateVoiceResId
                    else ->
                        return@let
                }
                val t2s = textToSpeech
                if (t2s != null) {
                    // For example, with usePanelName true and a panel whose name is null, the
                    // announcement uses the generic panel string.
                    val name = if (usePanelName) {
                        DataRepo.get().currentPanel?.name ?: getString(R.string.panel)
                    } else {
                        newAreaData.name ?: getString(R.string.area)
                    }
                    // QUEUE_ADD makes several changes from one Areas event speak one after another
                    // instead of interrupting each other.
                    t2s.speak(getString(resId, name), TextToSpeech.QUEUE_ADD, null)
                }
            }
        }
        areas[newAreaData.id] = newAreaData
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onEvent(event: EventSelectedPanel) {
        // Clearing first drops the previous panel's areas so their ids cannot be compared against
        // the new panel's data.
        areas.clear()
        areas.putAll(DataRepo.get().currentPanelData()?.areasMap ?: HashMap())
    }
}
