/*
 * Sectioned adapter that turns a list of Pictures into date headers, each followed by its picture
 * rows, and binds them through convertHead and convert. setNewSections replaces the content and
 * addSections appends another page. Both build rows through getSections, which shares the date
 * field so grouping continues across pages. getPictures and getPositionInPicturesList map the
 * mixed list back to pictures only.
 */
package com.galvinix.gatewaymobile.devices

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.extensions.formatTo
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.util.dateFormat
import com.galvinix.gateway.suricataCore.util.dateTimeFormat
import com.galvinix.gatewaymobile.R
import java.util.Calendar
import java.util.Date

open class PicturesSectionAdapter(var context: Context, layoutResId: Int, sectionHeadResId: Int, data: List<PicturesSection>) :
        BaseSectionQuickAdapter<PicturesSection, BaseViewHolder>(layoutResId, sectionHeadResId, data) {

    /**
     * Label of the last header emitted. An empty value forces a header before the next dated
     * picture.
     */
    private var date: String? = ""


    override fun convertHead(helper: BaseViewHolder, item: PicturesSection) {
        // Headers hold dates formatted with dateFormat, so comparing them to today and yesterday
        // in the same format lets the localized words replace them. Both dates are taken at bind
        // time.
        val todayDate = today()?.formatTo(dateFormat)
        val yesterdayDate = yesterday()?.formatTo(dateFormat)
        if (item.header == todayDate) {
            helper.setText(R.id.header, R.string.today)
        } else if (item.header == yesterdayDate) {
            helper.setText(R.id.header, R.string.yesterday)
        } else {
            helper.setText(R.id.header, item.header)
        }
    }

    private fun today(): Date? {
        return Calendar.getInstance().getTime()
    }

    private fun yesterday(): Date? {
        val cal = Calendar.getInstance()
        cal.add(Calendar.DATE, -1)
        return cal.getTime()
    }

    override fun convert(helper: BaseViewHolder, item: PicturesSection) {
        val picture = item.t
        helper.setText(R.id.tvPictureDateTime, picture.created!!.formatTo(dateTimeFormat))
        helper.setText(R.id.tvCameraName, picture.zoneName)
        // Type 1 pictures get a red border and all others a light blue one.
        helper.setBackgroundRes(R.id.rlPictureBorder,
                if (picture.type == 1) R.color.red else R.color.blue_light)
        // Shows the loading placeholder until the image at picture.url arrives, and the
        // broken-image drawable if loading fails.
        Glide.with(context)
                .load(picture.url)
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .apply(RequestOptions()
                .placeholder(R.drawable.loading_animation)
                .error(R.drawable.ic_broken_image))
                .into(helper.getView<ImageView>(R.id.ivPictureByZone))
    }

    fun setNewSections(data: List<Picture>?) {
        // Reset so the first picture of the new list always gets a header.
        date = ""
        val sections = getSections(data)
        setNewData(sections)
    }

    fun addSections(data: List<Picture>) {
        val sections = getSections(data)
        // date is kept from the previous call, so a page that starts on the same day as the last
        // row continues that section without a new header.
        addData(sections)
    }

    fun getPictures(): ArrayList<Picture> {
        val pictures = ArrayList<Picture>()
        data.forEach { if (!it.isHeader) pictures.add(it.t) }
        return pictures
    }

    // Groups pictures by day, inserting a header whenever the date changes
    private fun getSections(data: List<Picture>?): List<PicturesSection> {
        val sections = ArrayList<PicturesSection>()
        // A null list throws, and pictures without created are dropped. A header is added each
        // time a picture's day differs from the previous picture's, so a day whose pictures are
        // not contiguous gets more than one header.
        for (picture in data!!) {
            picture.created?.let {
                val formattedDate = it.formatTo(dateFormat)
                if (date != formattedDate) {
                    sections.add(PicturesSection(true, formattedDate))
                    date = formattedDate
                }
                sections.add(PicturesSection(picture))
            }
        }
        return sections
    }

    fun isHeaderSection(position: Int): Boolean {
        return data[position].isHeader
    }

    /**
     * Subtracts the number of headers at or before the position. For [H, P, P, H, P] and position
     * 4, two headers are counted, giving 2, which is that picture's index in getPictures. A
     * negative position is returned unchanged.
     */
    fun getPositionInPicturesList(positionInSectionsList: Int): Int {
        var lastHeaderIndex = 0
        if (positionInSectionsList >= 0) {
            var i = 0
            var headerLocalIndex = 0
            while (true) {
                if (data[i++].isHeader) headerLocalIndex++
                if ((i - 1) == positionInSectionsList) {
                    lastHeaderIndex = headerLocalIndex
                    break
                }
            }
        }
        return positionInSectionsList - lastHeaderIndex
    }
}
