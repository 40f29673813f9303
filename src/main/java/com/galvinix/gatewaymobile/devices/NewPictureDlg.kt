/*
 * Full-screen dialog that previews a camera picture taken for a zone and lets the user delete it
 * or keep it. The choice is sent as an event-bus event, and the dialog then closes. The zone and
 * picture are lateinit and are set only by the three-argument constructor, so the one-argument
 * form fails in onStart when the picture is read.
 */
package com.galvinix.gatewaymobile.devices

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPicture
import com.galvinix.gateway.suricataCore.events.EventSaveNewCameraPicture
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gatewaymobile.R

class NewPictureDlg constructor(context: Context) : Dialog(context) {
    constructor(context: Context, zone: Zone, picture: Picture) : this(context) {
        this.zone = zone
        this.picture = picture
    }

    private lateinit var zone: Zone
    private lateinit var picture: Picture

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_new_picture)

        // A transparent window and decor with MATCH_PARENT layout let the layout fill the screen
        // without the default dialog frame.
        window!!.setBackgroundDrawableResource(R.color.transparent)
        window!!.decorView.setBackgroundColor(0)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onStart() {
        super.onStart()

        // A non-empty URL is loaded with a loading placeholder and a broken-image drawable on
        // failure. A null or empty URL shows a generic image drawable instead.
        val url = picture.url
        if (url != null && url.isNotEmpty()) {
            Glide.with(context)
                    .load(url)
                    .centerInside()
                    .apply(RequestOptions()
                            .placeholder(R.drawable.loading_animation)
                            .error(R.drawable.ic_broken_image))
                    .into(findViewById<ImageView>(R.id.ivCameraNewPicture))
        } else {
            Glide.with(context).load(R.drawable.ic_image).centerCrop().into(findViewById<ImageView>(R.id.ivCameraNewPicture))
        }

        findViewById<View>(R.id.btnDeleteNewPicture).setOnClickListener {
            // Deleting sends only the picture id, while saving sends both the picture and its
            // zone.
            post(EventDeleteCameraPicture(picture.id))
            dismiss()
        }

        findViewById<View>(R.id.btnSaveNewPicture).setOnClickListener {
            post(EventSaveNewCameraPicture(picture, zone))
            dismiss()
        }

        // Outside touches do not close the dialog, so the user must pick delete or save.
        setCanceledOnTouchOutside(false)
    }

    companion object {
        const val TAG = "NewPictureDlg"
    }
}
