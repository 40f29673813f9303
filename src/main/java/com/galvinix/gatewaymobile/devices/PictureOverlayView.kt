/*
 * Overlay drawn over a picture viewer. It inflates its layout into itself, and update shows one
 * Picture's zone name and creation time and connects the share, delete, play/pause and close
 * buttons to the callback properties. Callers assign the callbacks and then call update for each
 * picture they show.
 */
package com.galvinix.gatewaymobile.devices

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.galvinix.gateway.suricataCore.extensions.formatTo
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.util.dateTimeFormat
import com.galvinix.gatewaymobile.R

class PictureOverlayView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * The defaults do nothing. Each click listener reads its property at click time, so a callback
     * assigned after update still takes effect.
     */
    var onDeleteClick: (picture: Picture) -> Unit = {}
    var onShareClick: (picture: Picture) -> Unit = {}
    var onPlayPauseClick: (picture: Picture) -> Unit = {}
    var onCloseViewer: () -> Unit = {}

    init {
        View.inflate(context, R.layout.camera_picture_overlay_layout, this)
        setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Each call replaces the previous listeners, so clicks always report the picture from the
     * latest call.
     */
    fun update(picture: Picture) {
        findViewById<TextView>(R.id.pictureOverlayTitle).text = picture.zoneName
        findViewById<TextView>(R.id.pictureOverlayTime).run {
            // created must be non-null here; a null value throws.
            text = picture.created!!.formatTo(dateTimeFormat)
        }
        findViewById<ImageButton>(R.id.ibOverlaySharePicture).setOnClickListener {
            onShareClick(picture)
        }
        // Pictures of type 1 cannot be deleted
        findViewById<ImageButton>(R.id.ibOverlayDeletePicture).isEnabled = picture.type != 1
        findViewById<ImageButton>(R.id.ibOverlayDeletePicture).setOnClickListener {
            onDeleteClick(picture)
        }
        findViewById<ImageButton>(R.id.ibOverlayPlayPause).setOnClickListener {
            onPlayPauseClick(picture)
        }
        findViewById<ImageButton>(R.id.ibCloseViewer).setOnClickListener {
            onCloseViewer()
        }
    }
}
