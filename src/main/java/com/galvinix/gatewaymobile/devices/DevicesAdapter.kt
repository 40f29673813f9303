/*
 * Binds a mixed list of panel devices to list rows, choosing one layout per device type and
 * filling it from the row's item and from the current panel data. The init block registers a
 * layout for each DeviceType ordinal. getItemViewType reads that ordinal from the item, and
 * convert dispatches on it to a per-type binder. Siren, lock and AC plug rows first pass through
 * the shared convertOutput and then through their own binder. Zone rows clear optional sections,
 * pick an icon by detector kind, and find measurements or the latest picture by name in
 * currentPanelData(). Every trouble icon goes through setTroubleIcon, which looks keys up in
 * troubleTypeMap.
 */
package com.galvinix.gatewaymobile.devices

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.events.EventToggleLockRequest
import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.extensions.formatTo
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.network.model.response.AccessTag
import com.galvinix.gateway.suricataCore.network.model.response.Measurement
import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.model.response.Pendant
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.util.DeviceType
import com.galvinix.gateway.suricataCore.util.dateTimeFormat
import com.galvinix.gatewaymobile.R

import java.util.Date

/**
 * Rows are recycled, so each binder sets or clears every view it uses; anything left untouched
 * keeps the value from the previous item bound to that holder.
 */
open class DevicesAdapter(context: Context, data: List<DeviceMultiItem>?): BaseMultiItemQuickAdapter<DeviceMultiItem, BaseViewHolder>(data) {

 // Companion
 //---------------------------------------------------------------------------------------------
    companion object {
    }

 // Members
 //---------------------------------------------------------------------------------------------
    var context: Context
    /**
     * Set by convertLock each time a lock row is bound.
     */
    private lateinit var lock: Output
 // Constructor
 //---------------------------------------------------------------------------------------------
    init {
        // Kept for string and colour resources and as the Glide context for camera pictures.
        this.context = context
        // The view type is the DeviceType ordinal, so init, getItemViewType and convert must agree
        // on it; a type registered here without a branch in convert's when (which has no else)
        // would get a row with nothing bound.
        addItemType(DeviceType.KEYPAD.ordinal, R.layout.row_keypad_dev)
        addItemType(DeviceType.SIREN.ordinal, R.layout.row_siren_dev)
        addItemType(DeviceType.LOCK.ordinal, R.layout.row_lock)
        addItemType(DeviceType.AC_PLUG.ordinal, R.layout.row_ac_plug)
        addItemType(DeviceType.EXTENDER.ordinal, R.layout.row_extender)
        addItemType(DeviceType.ZONE.ordinal, R.layout.row_zone_dev)
        addItemType(DeviceType.VOICE_BOX.ordinal, R.layout.row_voicebox)
        addItemType(DeviceType.REPEATER.ordinal, R.layout.row_repeater)
        addItemType(DeviceType.PENDANT.ordinal, R.layout.row_pendant)
        addItemType(DeviceType.ACCESS_TAG.ordinal, R.layout.row_access_tag)
    }
 // Overridden methods
 //---------------------------------------------------------------------------------------------
    override fun getItemViewType(position: Int): Int {
        // Reads itemType straight from the backing list, so every item's itemType must be one of
        // the ordinals registered in init.
        return data[position].itemType
    }

    /**
     * The parameter is nullable, but each branch applies !!, so a null item throws a
     * NullPointerException for any known view type.
     */
    override fun convert(helper: BaseViewHolder, item: DeviceMultiItem?) {
        when (helper.itemViewType) {
            DeviceType.KEYPAD.ordinal -> {
                convertKeypad(helper, item!!)
            }
            DeviceType.SIREN.ordinal -> {
                // convertOutput runs first because it hides the status and switch-state texts and
                // the trouble icon; convertLock then shows the texts again, so reversing the order
                // would hide them on lock rows.
                convertOutput(helper, item!!)
                // The cast throws a ClassCastException if an item with the siren type carries data
                // that is not an Output; the same holds for the lock and AC plug branches.
                convertSiren(helper, item.data as Output)
            }
            DeviceType.LOCK.ordinal -> {
                convertOutput(helper, item!!)
                convertLock(helper, item.data as Output)
            }
            DeviceType.AC_PLUG.ordinal -> {
                convertOutput(helper, item!!)
                convertAcPlug(helper, item.data as Output)
            }
            DeviceType.EXTENDER.ordinal -> {
                convertExtender(helper, item!!)
            }
            DeviceType.ZONE.ordinal -> {
                convertZone(helper, item!!)
            }
            DeviceType.VOICE_BOX.ordinal -> {
                convertVoiceBox(helper, item!!)
            }
            DeviceType.REPEATER.ordinal -> {
                convertRepeater(helper, item!!)
            }
            DeviceType.PENDANT.ordinal -> {
                convertPendant(helper, item!!)
            }
            DeviceType.ACCESS_TAG.ordinal -> {
                convertAccessTag(helper, item!!)
            }
        }
    }

 // Class methods
 //---------------------------------------------------------------------------------------------
    private fun convertAccessTag(helper: BaseViewHolder, item: DeviceMultiItem) {
        val accessTag = item.data as AccessTag
        // Built by concatenation, so a null user name shows as the text "null" after the comma.
        helper.setText(R.id.tvAccessTagName, context.resources.getString(R.string.access_tag) + ", " + accessTag.accessTagUserName)
    }

    private fun convertPendant(helper: BaseViewHolder, item: DeviceMultiItem) {
        val pendant = item.data as Pendant
        helper.setText(R.id.tvPendantName, context.resources.getString(R.string.pendant) + ", " + pendant.pendantUserName)
        if(item.data.getTroublesList().isNotEmpty()) {
            helper.setVisible(R.id.ivPendantTrouble, true)
            setTroubleIcon(helper, item.data.getTroublesList(), R.id.ivPendantTrouble)
        } else {
            helper.setVisible(R.id.ivPendantTrouble, false)
        }
    }

    private fun convertRepeater(helper: BaseViewHolder, item: DeviceMultiItem) {
        var name : String? = item.data.name
        // A null name, the literal text "null" and an empty name all count as missing; the
        // fallback title numbers devices from 1, so id 0 shows as "1".
        if (name == null || name == "null" || name == "") {
            name = context.resources.getString(R.string.repeater_title, (item.data.id + 1).toString())
        }
        helper.setText(R.id.tvRepeaterName, name)
        if(item.data.getTroublesList().isNotEmpty()) {
            helper.setVisible(R.id.ivRepeaterTrouble, true)
            setTroubleIcon(helper, item.data.getTroublesList(), R.id.ivRepeaterTrouble)
        } else {
            helper.setVisible(R.id.ivRepeaterTrouble, false)
        }
    }

    private fun convertVoiceBox(helper: BaseViewHolder, item: DeviceMultiItem) {
        var name : String? = item.data.name
        if (name == null || name == "null" || name == "") {
            name = context.resources.getString(R.string.voicebox_title, (item.data.id + 1).toString())
        }
        helper.setText(R.id.tvVoiceBoxName, name)
        if(item.data.getTroublesList().isNotEmpty()) {
            helper.setVisible(R.id.ivVoiceBoxTrouble, true)
            setTroubleIcon(helper, item.data.getTroublesList(), R.id.ivVoiceBoxTrouble)
        } else {
            helper.setVisible(R.id.ivVoiceBoxTrouble, false)
        }
    }

    private fun convertZone(helper: BaseViewHolder, item: DeviceMultiItem) {
        var name : String? = item.data.name
        if (name == null || name == "null" || name == "") {
            name = context.resources.getString(R.string.zone_title, (item.data.id + 1).toString())
        }
        helper.setText(R.id.tvZoneName, name)
        // setVisible(false) leaves the status text invisible but still taking space, while
        // setGone(false) removes it from the layout; a non-bypassed zone therefore loses the
        // status line entirely.
        if ((item.data as Zone).bypass) {
            helper.setVisible(R.id.tvZoneStatus, true)
            helper.setText(R.id.tvZoneStatus, R.string.bypassed)
        } else {
            helper.setGone(R.id.tvZoneStatus, false)
        }
        // Must run before the detector branches, because a recycled holder last bound to a camera
        // or air-quality zone would otherwise still show the picture panel, the readings block or
        // a value.
        resetUI(helper)
        // The checks run in this order and the first match wins, so a zone whose data answers true
        // to several predicates gets the icon of the earliest one.
        if (item.data.isCamera()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_sec_camera)
            // The camera lookup gets the displayed name, which may be the fallback title, while
            // the measurement lookups below get item.data.name as stored.
            convertZoneCamera(helper, name)
        } else if (item.data.isSmokeDetector()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_smoke_detector)
        } else if (item.data.isFloodDetector()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_flood_detector)
        } else if (item.data.isGlassBreakDetector()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_glass_break_detector)
        } else if (item.data.isGasDetector()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_gas_detector)
        } else if (item.data.isMotionDetector()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_motion_sensor)
        } else if (item.data.isMagnet()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_alarm_sensor)
        } else if (item.data.isDectTempHumAir() || item.data.isAirQualityDetector()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_air_quality)
            convertZoneAirQuality(helper, item.data.name)
        } else if (item.data.isHomeAutomation()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_magnet_sensor)
            convertZoneHomeAutomation(helper, item.data.name)
        } else if (item.data.isTemperatureDetector()) {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_thermometer)
            convertZoneTemperature(helper, item.data.name)
        } else {
            helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_magnet_sensor)
            convertZoneTemperature(helper, item.data.name)
        }

        setZoneTroubleIcon(helper, item.data.getTroublesList())
    }

    private fun resetUI(helper: BaseViewHolder) {
        helper.setGone(R.id.rlDect, false)
        helper.setGone(R.id.clLastImage, false)
        helper.setVisible(R.id.tvZoneValue, false)
    }

    private fun convertZoneTemperature(helper: BaseViewHolder, name: String?) {
        // Throws a NullPointerException if there is no current panel data; convertZoneCamera and
        // the other measurement lookups do the same.
        val panelData = currentPanelData()!!
        // Linear scan that matches a measurement set to the zone by name; only the first match is
        // used (break), and with no match tvZoneValue stays hidden from resetUI.
        for ((key, value) in panelData.measurementsMap) {
            if (value.name != name) {
                continue
            }
            val measurements = value?.values!!
            measurements.forEach {
                // Each temperature entry overwrites the text, so the last temperature entry in the
                // list is the one shown; non-temperature entries are ignored here.
                if (it!!.isTemperature()) {
                    helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_thermometer)
                    helper.setVisible(R.id.tvZoneValue, true)
                    helper.setText(R.id.tvZoneValue, it.getValue(Measurement.MeasureType.Temperature).toString() + it.getUnit(Measurement.MeasureType.Temperature))
                }
            }
            break
        }
    }

    /**
     * Registering these ids passes taps on the capture button, history button and picture to the
     * adapter's child-click listener rather than handling them here.
     */
    private fun convertZoneCamera(helper: BaseViewHolder, zoneName: String?) {
        helper.addOnClickListener(R.id.ibTakePicture)
        helper.addOnClickListener(R.id.ibHistory)
        helper.addOnClickListener(R.id.ivPicture)
        val panelData = currentPanelData()!!
        val panelDataMap = panelData.latestPicturesMap
        // Defaults: an empty url means no picture was found for this zone, and the date is then
        // never shown.
        var dateOfPic : Date = Date()
        var url : String = ""
        for ((key, value) in panelDataMap) {
            // Compared with ignoreCase false, so the match is case-sensitive; a picture entry with
            // a null zoneName never matches.
            if (value.zoneName?.equals(zoneName, false) == true) {
                url = value.url!!
                // The panel's own timestamp is preferred; created is used only when panelTime is
                // null, and throws if both are null.
                if(value.panelTime != null){
                    dateOfPic = value.panelTime!!
                }
                else{
                    dateOfPic = value.created!!
                }
                break
            }
        }
        helper.setVisible(R.id.clLastImage, true)
        // With a url, the picture loads with a loading placeholder and a broken-image error
        // drawable; without one, a static image is loaded into the same view so a recycled row
        // cannot keep another zone's picture.
        if (url.isNotEmpty()) {
            val d = dateOfPic.formatTo(dateTimeFormat)
            Glide.with(context)
                    .load(url)
                    .centerCrop()
                    .apply(RequestOptions().placeholder(R.drawable.loading_animation).error(R.drawable.ic_broken_image))
                    .into(helper.getView<ImageView>(R.id.ivPicture))
            helper.setText(R.id.tvPictureDate, d)
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_image)
                    .centerCrop()
                    .into(helper.getView<ImageView>(R.id.ivPicture))
            helper.setText(R.id.tvPictureDate, "")
        }
    }

    private fun convertZoneHomeAutomation(helper: BaseViewHolder, name: String?) {
        val panelData = currentPanelData()!!
        // Same name lookup as convertZoneTemperature, but it also handles humidity and air
        // pressure entries.
        for ((key, value) in panelData.measurementsMap) {
            if (value.name != name) {
                continue
            }
            val measurements = value?.values!!
            measurements.forEach {
                // Each recognised entry overwrites both icon and text, so with a temperature entry
                // followed by a humidity entry the row ends up showing the humidity icon and
                // value.
                if (it!!.isTemperature()) {
                    helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_thermometer)
                    helper.setVisible(R.id.tvZoneValue, true)
                    helper.setText(R.id.tvZoneValue, it.getValue(Measurement.MeasureType.Temperature).toString() + it.getUnit(Measurement.MeasureType.Temperature))
                }
                else if (it.isHumidity()) {
                    helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_humidity)
                    helper.setVisible(R.id.tvZoneValue, true)
                    helper.setText(R.id.tvZoneValue, it.getValue(Measurement.MeasureType.Humidity).toString() + it.getUnit(Measurement.MeasureType.Humidity))
                }
                else if (it.isAirPressure()) {
                    helper.setImageResource(R.id.ivZoneIcon, R.drawable.ic_air_quality)
                    helper.setVisible(R.id.tvZoneValue, true)
                    helper.setText(R.id.tvZoneValue, it.getValue(Measurement.MeasureType.AirPressure).toString() + it.getUnit(Measurement.MeasureType.AirPressure))
                }
            }
            break
        }
    }

    /**
     * Zones use the same show-or-hide rule as the other device rows, applied to ivZoneTrouble.
     */
    private fun setZoneTroubleIcon(helper: BaseViewHolder, troublesList: ArrayList<String>) {
        if (troublesList.isNotEmpty()) {
            helper.setVisible(R.id.ivZoneTrouble, true)
            setTroubleIcon(helper, troublesList, R.id.ivZoneTrouble)
        } else {
            helper.setVisible(R.id.ivZoneTrouble, false)
        }
    }

    private fun convertZoneAirQuality(helper: BaseViewHolder, name: String?) {
        // Records whether a measurement set with this zone's name was found, since only then
        // should the readings block appear.
        var flag = false
        val panelData = currentPanelData()!!
        for ((key, value) in panelData.measurementsMap) {
            if (value.name != name) {
                continue
            }
            val measurements = value?.values!!
            measurements.forEach {
                // All three readings are written for every entry regardless of its kind, so the
                // last entry in the list supplies the temperature, humidity and air-pressure
                // texts.
                helper.setText(R.id.tvDectTemperature, it!!.getValue(Measurement.MeasureType.Temperature).toString() + it.getUnit(Measurement.MeasureType.Temperature))
                helper.setText(R.id.tvDectHumidity, it.getValue(Measurement.MeasureType.Humidity).toString() + it.getUnit(Measurement.MeasureType.Humidity))
                helper.setText(R.id.tvDectAirPressure, it.getValue(Measurement.MeasureType.AirPressure).toString() + it.getUnit(Measurement.MeasureType.AirPressure))
            }
            flag = true
            break
        }
        // The readings block (rlDect) is shown only after a match; otherwise it stays gone as
        // resetUI left it.
        if (flag) {
            helper.setVisible(R.id.rlDect, true)
        }
    }

    private fun convertExtender(helper: BaseViewHolder, item: DeviceMultiItem) {
        var name : String? = item.data.name
        if (name == null || name == "null" || name == "") {
            name = context.resources.getString(R.string.extender_title, (item.data.id + 1)
                    .toString())
        }
        helper.setText(R.id.tvExtenderName, name)
        if(item.data.getTroublesList().isNotEmpty()) {
            helper.setVisible(R.id.ivExtenderTrouble, true)
            setTroubleIcon(helper, item.data.getTroublesList(), R.id.ivExtenderTrouble)
        } else {
            helper.setVisible(R.id.ivExtenderTrouble, false)
            // The extender status text is hidden only when there are no troubles; with troubles
            // this method leaves it as it was.
            helper.setGone(R.id.tvExtenderStatus, false)
        }
    }

    private fun convertOutput(helper: BaseViewHolder, item: DeviceMultiItem) {
        var name : String? = item.data.name
        if (name == null || name == "null" || name == "") {
            name = context.resources.getString(R.string.output_title, (item.data.id + 1)
                    .toString())
        }
        helper.setText(R.id.tvOutputName, name)
        // Resets the shared output row so the type-specific binder starts from a known state; only
        // convertLock brings the status texts back.
        helper.setGone(R.id.tvOutputStatus, false)
        helper.setGone(R.id.tvOutputSwitchState, false)
        helper.setVisible(R.id.ivOutputTrouble, false)
        // For most outputs, any trouble shows the icon. A lock's trouble list is read up to three
        // times here and compared as a whole: a lock with tamper_alarm plus another trouble still
        // shows the icon.
        if(item.data.getTroublesList().isNotEmpty()) {
            // A lock whose only trouble is the tamper alarm gets no trouble icon
            if (item.data.deviceType == DeviceType.LOCK && item.data.getTroublesList().size == 1 && item.data.getTroublesList()[0] == "tamper_alarm"){
                helper.setVisible(R.id.ivOutputTrouble, false)
            } else {
                helper.setVisible(R.id.ivOutputTrouble, true)
                setTroubleIcon(helper, item.data.getTroublesList(), R.id.ivOutputTrouble)
            }
        }
    }

    private fun convertAcPlug(helper: BaseViewHolder, acPlug: Output) {
        // Taps on the power button go to the adapter's child-click listener; the drawable below
        // only reflects state, and the toggle itself is handled elsewhere.
        helper.addOnClickListener(R.id.ibOutputSwitch)
        helper.setImageResource(R.id.ivOutputIcon, R.drawable.ic_ac_plug)
        if (acPlug.state) {
            helper.setImageResource(R.id.ibOutputSwitch, R.drawable.ic_power_on)
        } else {
            helper.setImageResource(R.id.ibOutputSwitch, R.drawable.ic_power_off)
        }
    }

    private fun convertSiren(helper: BaseViewHolder, siren: Output) {
        helper.addOnClickListener(R.id.ibOutputSwitch)
        helper.setImageResource(R.id.ivOutputIcon, R.drawable.ic_siren)
        if (siren.state) {
            helper.setImageResource(R.id.ibOutputSwitch, R.drawable.ic_power_on)
        } else {
            helper.setImageResource(R.id.ibOutputSwitch, R.drawable.ic_power_off)
        }
    }

    private fun convertLock(helper: BaseViewHolder, smartLock: Output) {
        // Overwritten on every lock bind, so it holds the most recently bound lock; the touch
        // listener below uses its own captured smartLock, not this field.
        lock = smartLock
        var status: String
        var switchMainText = ""

        helper.setVisible(R.id.tvOutputStatus, true)
        helper.setVisible(R.id.tvOutputSwitchState, true)
        helper.setImageResource(R.id.ivOutputIcon, R.drawable.ic_smart_lock)
        val isLocked = smartLock.state
        // Re-enabled on every bind because the touch handler disables the switch after a request;
        // it stays disabled until this row is bound again.
        helper.setEnabled(R.id.swOutputSwitch, true)
        helper.setChecked(R.id.swOutputSwitch, isLocked)
        val switch = helper.getView<SwitchCompat>(R.id.swOutputSwitch)
        // Locked with tamperAlarm gives red text and the alarm thumb, locked without it gives
        // green, and unlocked gives orange whatever the tamper flag is.
        if(isLocked){
            switchMainText = context.resources.getString(R.string.locked)
            if(smartLock.tamperAlarm) {
                helper.setTextColor(R.id.tvOutputStatus, ContextCompat.getColor(context, R.color.red))
                setLockSwitch(switch, R.drawable.ic_lock_locked_alarm, ContextCompat.getColor(context, R.color.red_for_switch))
            } else {
                helper.setTextColor(R.id.tvOutputStatus, ContextCompat.getColor(context, R.color.green))
                setLockSwitch(switch, R.drawable.ic_lock_locked, ContextCompat.getColor(context, R.color.green))
            }
        } else {
            helper.setTextColor(R.id.tvOutputStatus, ContextCompat.getColor(context, R.color.orangeYellow))
            switchMainText = context.resources.getString(R.string.unlocked)
            setLockSwitch(switch, R.drawable.ic_lock_unlocked, ContextCompat.getColor(context, R.color.orange_with_transparency))
        }

        // The second status line comes only from tamperAlarm: true appends the door-open text,
        // false the door-closed text, e.g. "Locked" then "door open" on the line below.
        status = if (smartLock.tamperAlarm) {
            "$switchMainText\n${context.resources.getString(R.string.door_open)}"
        } else {
            "$switchMainText\n${context.resources.getString(R.string.door_closed)}"
        }

        helper.setText(R.id.tvOutputStatus, status)
        // The listener returns true for every event, so the switch never toggles on its own; its
        // checked state changes only through setChecked on the next bind. On ACTION_UP it disables
        // the switch and posts one toggle request for the lock bound to this row.
        helper.setOnTouchListener(R.id.swOutputSwitch, object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if (event?.action == MotionEvent.ACTION_UP) {
                    helper.setEnabled(R.id.swOutputSwitch, false)
                    post(EventToggleLockRequest(smartLock))
                }
                return true
            }
        })
    }

    private fun setLockSwitch(switch: SwitchCompat, switchThumbDrawable: Int, trackColor: Int){
        // The thumb is swapped for the state drawable, and the track is tinted with SRC_ATOP so
        // the colour keeps the track drawable's shape.
        switch.setThumbResource(switchThumbDrawable)
        switch.trackDrawable.setColorFilter(PorterDuffColorFilter(trackColor, PorterDuff.Mode.SRC_ATOP))
    }

    private fun convertKeypad(helper: BaseViewHolder, item: DeviceMultiItem) {
        var name : String? = item.data.name
        if (name == null || name == "null" || name == "") {
            name = context.resources.getString(R.string.keypad_title, (item.data.id + 1)
                    .toString())
        }
        helper.setText(R.id.tvKeypadName, name)
        // Set visible on every bind so the keypad image is shown on recycled rows as well.
        helper.setVisible(R.id.ivKeypad, true)

        if(item.data.getTroublesList().isNotEmpty()) {
            helper.setVisible(R.id.ivKeypadTrouble, true)
            setTroubleIcon(helper, item.data.getTroublesList(), R.id.ivKeypadTrouble)
        } else {
            helper.setVisible(R.id.ivKeypadTrouble, false)
        }
    }

    /**
     * Walks the keys in order and stops at the first one whose troubleTypeMap entry has
     * preventsArm, setting the alarm icon. If none prevents arming, the icon is not changed here.
     * An unknown key makes troubleTypeMap return null, and the !! then throws a
     * NullPointerException.
     */
    private fun setTroubleIcon(helper: BaseViewHolder, troublesList: ArrayList<String>, ivTrouble: Int) {
        for (key in troublesList) {
            val trouble = troubleTypeMap[key]
            if(trouble!!.preventsArm) {
                helper.setImageResource(ivTrouble, R.drawable.ic_alarm_15)
                break
            }
        }
    }
}
