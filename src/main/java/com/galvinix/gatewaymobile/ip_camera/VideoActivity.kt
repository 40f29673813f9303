/*
 * Hosts the stream fragment declared in its layout and passes it the device uid, event id, video
 * name and preview image URL read from the launching Intent's extras.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.os.Bundle
import com.galvinix.gateway.suricataCore.activity.BaseActivity
import com.galvinix.gatewaymobile.R

class VideoActivity : BaseActivity() {

    companion object {
        const val TAG = "VideoActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first so that findFragmentById can find streamFrag; missing
        // extras arrive as null and are passed on unchanged.
        setContentView(R.layout.activity_video)

        val deviceUid = intent.getStringExtra("device_uid_arg")
        val eventId = intent.getStringExtra("event_id_arg")
        val videoName = intent.getStringExtra("video_name_arg")
        val imgPreviewUrl = intent.getStringExtra("img_preview_arg")

        (supportFragmentManager.findFragmentById(R.id.streamFrag) as BaseStreamCameraFragment).apply {
            uid = deviceUid
            this.eventId = eventId
            this.videoName = videoName
            this.imagePreviewUrl = imgPreviewUrl
        }

    }

}
