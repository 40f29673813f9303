/*
 * Progress dialog shown while a picture is taken; touching outside it does not close it. Pressing
 * its cancel button or Back posts an EventCancelTakePicture for the zone and closes the dialog.
 */
package com.galvinix.gatewaymobile.devices

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import com.galvinix.gateway.suricataCore.events.EventCancelTakePicture
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gatewaymobile.R

class TakePictureDlg : Dialog {

    companion object {
        const val TAG = "TakePictureDlg"
    }

    private var progressBar: ProgressBar? = null
    /**
     * Must be set to a non-null zone through the two-argument constructor, because both cancel
     * paths dereference it with !!.
     */
    private var zoneId: Int? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, zoneId: Int?) : this(context) {
        this.zoneId = zoneId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_take_picture)
        // Clears the window and decor backgrounds so that only the layout's own content is
        // visible.
        window!!.setBackgroundDrawableResource(R.color.transparent)
        window!!.decorView.setBackgroundColor(Color.TRANSPARENT)
        progressBar = findViewById(R.id.takePicturePB)
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so the spinner reappears each time the dialog is shown again.
        progressBar?.visibility = View.VISIBLE
        findViewById<View>(R.id.cancelTakePictureButton).setOnClickListener { v ->
            progressBar?.visibility = View.INVISIBLE
            post(EventCancelTakePicture(this.zoneId!!))
            dismiss()
        }
        setCanceledOnTouchOutside(false)
    }

    override fun onBackPressed() {
        post(EventCancelTakePicture(this.zoneId!!))
        super.onBackPressed()
    }
}
