/*
 * Lists one device's recorded video events in a two-column grid, built on BaseListFragment, which
 * fetches the VideoEvents data. Each cell shows the date, time and device name, plus a thumbnail
 * decoded from base64 off the main thread. Tapping a cell with videos posts
 * EventPlayVideoEventStream, which IpCameraMainActivity turns into a VideoActivity launch.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.annotation.SuppressLint
import android.graphics.BitmapFactory
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventPlayVideoEventStream
import com.galvinix.gateway.suricataCore.fragment.BaseListFragment
import com.galvinix.gateway.suricataCore.fragment.PicturesFragment
import com.galvinix.gateway.suricataCore.network.model.response.VideoEvent
import com.galvinix.gateway.suricataCore.util.asyncPromise
import com.galvinix.gateway.suricataCore.util.base64.Base64
import com.galvinix.gatewaymobile.R

import java.util.Date

class IpCameraVideoEventsFragment : BaseListFragment<VideoEvent>() {

    override fun dataType() = DataType.VideoEvents

    override fun layoutManager(): RecyclerView.LayoutManager =
        GridLayoutManager(activity, 2)

    var deviceId: String? = null

    override fun requestData() {
        // Read again on every request; it is null when no "device_id" argument was supplied.
        deviceId = arguments?.getString(DEVICE_ID_ARG)
        // requestData must be set before super.requestData() runs, since that call uses it as the
        // request parameter.
        requestData = deviceId
        super.requestData()
    }

    companion object {
        const val DEVICE_ID_ARG = "device_id"
    }

    override fun convertItemToView(helper: BaseViewHolder, item: VideoEvent) {
        helper.itemView.setOnClickListener {
            // Only events with recorded videos can be played
            if (item.videos.isNullOrEmpty()) {
                return@setOnClickListener
            }
            post(EventPlayVideoEventStream(item))
        }

        // The timestamp is used as milliseconds since the epoch. A null timestamp throws here.
        helper.setText(R.id.tvDate, PicturesFragment.dateFormat.format(Date(item.timestamp!!)))
        helper.setText(R.id.tvTime, PicturesFragment.timeFormat.format(Date(item.timestamp!!)))
        helper.setText(R.id.tvZoneName, item.device?.deviceDisplayName)
        // Every event must carry a thumbnail; a null value throws before any decoding starts.
        setBitMapAsync(item.thumbnailBase64!!, helper.getView<ImageView>(R.id.ibPicture))
    }

    @SuppressLint("NewApi")
    private fun setBitMapAsync(base64Img: String, img: ImageView) {

        // Recycled cells get a new tag for their new item. A slow decode for the previous item
        // then fails the identity check below and is discarded.
        img.tag = base64Img
        asyncPromise {
            val byte: ByteArray = Base64.getDecoder().decode(base64Img)
            // decodeByteArray returns null for bytes that are not an image, which leaves the
            // ImageView empty.
            BitmapFactory.decodeByteArray(byte, 0, byte.size)
        }.done {
            if (img.tag === base64Img) {
                img.setImageBitmap(it)
            }
        }
    }

    /**
     * The empty state shows no action label.
     */
    override fun emptyStateActionText(): String = ""
    override fun itemLayoutResId() = R.layout.row_picture
}
