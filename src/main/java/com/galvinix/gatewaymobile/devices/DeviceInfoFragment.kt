/*
 * Shows the details screen for one alarm-panel device that arrives in the fragment arguments, and
 * runs the actions the user starts from it. onCreate reads the device, and its deviceType then
 * chooses the layout in onCreateView and the init path: initLockView for locks, initView for
 * everything else, each branching into per-type helpers that fill in title, temperature, troubles,
 * areas, bypass and camera views. Buttons only post request events on the app's EventBus and show
 * a progress bar. The matching onEvent handlers receive the results and hide the progress, update
 * the views and state fields, and sometimes chain a further request. The fragment must be
 * registered on the bus between onStart and onStop for those results to reach it.
 */
package com.galvinix.gatewaymobile.devices

import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.components.DataRepo
import com.galvinix.gateway.suricataCore.events.EventAddLock
import com.galvinix.gateway.suricataCore.events.EventAddLockDone
import com.galvinix.gateway.suricataCore.events.EventByPassFailed
import com.galvinix.gateway.suricataCore.events.EventBypassRequest
import com.galvinix.gateway.suricataCore.events.EventBypassZoneDone
import com.galvinix.gateway.suricataCore.events.EventDeleteCameraPictureDone
import com.galvinix.gateway.suricataCore.events.EventDeleteLock
import com.galvinix.gateway.suricataCore.events.EventDeleteLockDone
import com.galvinix.gateway.suricataCore.events.EventEditDeviceNameCanceled
import com.galvinix.gateway.suricataCore.events.EventRegisterUserInAssa
import com.galvinix.gateway.suricataCore.events.EventRegisterUserInAssaDone
import com.galvinix.gateway.suricataCore.events.EventRequestTakePicture
import com.galvinix.gateway.suricataCore.events.EventSaveNewCameraPicture
import com.galvinix.gateway.suricataCore.events.EventTakePictureDone
import com.galvinix.gateway.suricataCore.events.EventUpdateKeypadDone
import com.galvinix.gateway.suricataCore.events.EventUpdateOutputDone
import com.galvinix.gateway.suricataCore.events.EventUpdateZoneDone
import com.galvinix.gateway.suricataCore.events.EventWrongUserCodeSupplied
import com.galvinix.gateway.suricataCore.extensions.currentPanel
import com.galvinix.gateway.suricataCore.extensions.currentPanelData
import com.galvinix.gateway.suricataCore.extensions.formatTo
import com.galvinix.gateway.suricataCore.extensions.post
import com.galvinix.gateway.suricataCore.network.model.response.AccessTag
import com.galvinix.gateway.suricataCore.network.model.response.BaseDevice
import com.galvinix.gateway.suricataCore.network.model.response.Extender
import com.galvinix.gateway.suricataCore.network.model.response.Keypad
import com.galvinix.gateway.suricataCore.network.model.response.Output
import com.galvinix.gateway.suricataCore.network.model.response.Pendant
import com.galvinix.gateway.suricataCore.network.model.response.Picture
import com.galvinix.gateway.suricataCore.network.model.response.Repeater
import com.galvinix.gateway.suricataCore.network.model.response.VoiceBox
import com.galvinix.gateway.suricataCore.network.model.response.Zone
import com.galvinix.gateway.suricataCore.util.DeviceType
import com.galvinix.gateway.suricataCore.util.dateTimeFormat
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.classes.UserSession
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.ArrayList
import java.util.Date

/**
 * View fields declared nullable exist only in some layouts, so they are reached with safe calls.
 * The lateinit tvDeviceName and pbEditName are assigned on both init paths before anything reads
 * them.
 */
class DeviceInfoFragment: Fragment() {

    /**
     * True when a lock entry in panel data carries the current panel's mac. The add and delete
     * results flip it, and the button click reads it to choose between the delete and add
     * requests.
     */
    private var isLockRegistered = false

    private lateinit var editNameDlg : EditDeviceNameDlg

    private lateinit var tvDeviceName: TextView
    private var tvAreas: TextView? = null
    private var tvLockStatus: TextView? = null
    private var tvLockRegistration : TextView? = null

    private lateinit var tvDeviceTemperature: TextView

    private var pbAddRemoveLock: ProgressBar? = null
    private var btnAddRemoveLock: Button? = null

    /**
     * Seeded from panel data in initLock and set by EventRegisterUserInAssaDone. When false, a
     * click registers the user before any lock can be added.
     */
    private var isUserRegistered = false
    /**
     * Copied from the lock's deviceId and sent with every EventAddLock, including the one chained
     * after user registration.
     */
    private var lockSerialNumber: Int = 0
    /**
     * Id of the matching lock entry. A delete request is only posted while this is non-null.
     */
    private var lockId: String? = null

    private lateinit var llTroublesTitle: LinearLayout
    private lateinit var lvTroubles: ListView

    private var clLastImage: ConstraintLayout? = null

    private lateinit var rlDeviceTemperature: RelativeLayout

    private var rlBypass: RelativeLayout? = null

    private var imgBtnBypass: ImageButton? = null

    private var ivCameraPicture: ImageView? = null
    private var tvPictureDate: TextView? = null
    private var ibTakePicture: ImageButton? = null
    private var ibHistory: ImageButton? = null

    /**
     * Both dialogs are kept in fields so the take-picture result handler can dismiss the waiting
     * dialog and open the new-picture one.
     */
    private var newPictureDlg : NewPictureDlg? = null
    private var takePictureDlg: TakePictureDlg? = null

    private var pbBypass: ProgressBar? = null

    private lateinit var pbEditName: ProgressBar

    /**
     * Precondition: the arguments must hold a BaseDevice under "device", because onCreateView
     * reads deviceType and would throw UninitializedPropertyAccessException if onCreate never set
     * it.
     */
    private lateinit var deviceType: DeviceType
    private lateinit var device: BaseDevice
    /**
     * Set only by initLockView, before initOutput runs. setTroubleList checks it to drop the
     * tamper trouble for locks.
     */
    private var isLock = false

    /**
     * Assigned for zone screens in initView and the name click, and replaced by the bypass result.
     * Bypass, camera and picture code reads it.
     */
    private lateinit var zone: Zone


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments

        bundle?.let {
            // The cast throws ClassCastException if the stored value is not a BaseDevice.
            device = it.get("device") as BaseDevice
            deviceType = device.deviceType
            Log.d(TAG, "")
        }

        // registerSubscribers does nothing when the bus already has this instance, so calling it
        // here and again in onStart never registers twice. After onStop unregisters, onStart
        // registers again.
        registerSubscribers()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        var view: View? = null
        // LOCK and ZONE each have their own layout. The remaining listed types share
        // fragment_device_info and are told apart later inside initView.
        when(deviceType){
            DeviceType.LOCK -> {
                view = inflater.inflate(R.layout.fragment_lock_info, container, false)
                initLockView(view)
            }
            DeviceType.ZONE -> {
                view = inflater.inflate(R.layout.fragment_zone_info, container, false)
                initView(view)
            }
            DeviceType.OUTPUT, DeviceType.AC_PLUG, DeviceType.SIREN,
            DeviceType.VOICE_BOX, DeviceType.PENDANT, DeviceType.REPEATER,
             DeviceType.EXTENDER, DeviceType.KEYPAD, DeviceType.ACCESS_TAG -> {
                view = inflater.inflate(R.layout.fragment_device_info, container, false)
                initView(view)
            }
        }
        return view
    }

    override fun onStart() {
        super.onStart()
        registerSubscribers()
    }

    override fun onStop() {
        unRegisterSubscribers()
        super.onStop()
    }

    private fun registerSubscribers() {
        // If App.get() or its eventBus is null, the comparison null == false is false, so nothing
        // is registered.
        if (App.get()?.eventBus?.isRegistered(this) == false) {
            App.get()?.eventBus?.register(this)
            Log.i(TAG, "" + this.javaClass.simpleName + " - " + "register")
        }
    }


    private fun unRegisterSubscribers() {
        // Unregisters only when the bus exists and reports this instance as registered, so calling
        // it twice is harmless.
        if (App.get() != null && App.get()?.eventBus != null && App.get()?.eventBus?.isRegistered(this) == true) {
            App.get()?.eventBus?.unregister(this)
            Log.i(TAG, "" + this.javaClass.simpleName + " - " + "unregister")
        }
    }

    private fun initLockView( view: View) {
        tvLockStatus = view.findViewById(R.id.tvLockStatus)
        tvLockRegistration = view.findViewById(R.id.tvRegistration)
        btnAddRemoveLock = view.findViewById(R.id.btnAddRemoveLock)
        pbAddRemoveLock = view.findViewById(R.id.pbAddRemoveLock)
        pbEditName = view.findViewById(R.id.pbEditName)
        tvDeviceName = view.findViewById(R.id.tvDeviceName)

        // The edit-name icon is always shown for locks, since initDeviceNameField accepts LOCK.
        view.findViewById<ImageView>(R.id.ivDeviceName).visibility = View.VISIBLE

        initDeviceNameField(view)
        // Must be set before initOutput, because initOutput calls setTroubleList, which reads
        // isLock to filter the tamper trouble.
        isLock = true
        // A lock is handled as an Output, so initOutput supplies its title, temperature and
        // troubles, and initLock adds the lock-only state and registration views.
        val lock = device as Output

        initOutput(view, lock)
        initLock(lock)
    }

    private fun initView(view: View){

        pbEditName = view.findViewById(R.id.pbEditName)
        tvDeviceName = view.findViewById(R.id.tvDeviceName)
        rlBypass = view.findViewById(R.id.rlBypass)
        clLastImage = view.findViewById(R.id.clLastImage)
        val ivDeviceName : ImageView = view.findViewById(R.id.ivDeviceName)
        initDeviceNameField(view)
        // Hidden by default. initZone shows it again only for camera zones.
        clLastImage?.visibility = View.GONE
        when(deviceType){
            DeviceType.ZONE ->{
                // The edit icon is made visible only for zone, output, plug, siren and keypad, the
                // same types initDeviceNameField opens a dialog for. The other types keep the
                // layout's default.
                ivDeviceName.visibility = View.VISIBLE
                zone = device as Zone
                initZone(view, zone)
            }
            DeviceType.OUTPUT, DeviceType.AC_PLUG, DeviceType.SIREN -> {
                ivDeviceName.visibility = View.VISIBLE
                val output = device as Output
                initOutput(view, output)
            }
            DeviceType.KEYPAD ->{
                ivDeviceName.visibility = View.VISIBLE
                val keypad = device as Keypad
                initKeypad(view, keypad)
            }
            DeviceType.REPEATER ->{
                val repeater = device as Repeater
                initRepeater(view, repeater)
            }
            DeviceType.VOICE_BOX ->{
                val voiceBox = device as VoiceBox
                initVoiceBox(view, voiceBox)
            }
            DeviceType.PENDANT ->{
                val pendant = device as Pendant
                initPendant(view, pendant)
            }
            DeviceType.ACCESS_TAG ->{
                val accessTag = device as AccessTag
                // Access tags get only a title built from the access_tag string and the tag's user
                // name. No temperature, troubles or areas are shown.
                setDeviceName(requireContext().resources.getString(R.string.access_tag) + ", " + accessTag.accessTagUserName)
            }
            DeviceType.EXTENDER ->{
                val extender = device as Extender
                initExtender(view, extender)
            }
            else -> {}
        }

    }



    private fun initLock(lock: Output) {

        lockSerialNumber = lock.deviceId

        // The !! throws if no current panel data exists, so this screen needs panel data loaded.
        val cloudStatus = currentPanelData()!!.isLoggedInUserRegisteredInAssa
        isUserRegistered = cloudStatus
        val locks = currentPanelData()?.locks
        if(locks != null && locks.isNotEmpty()){

            // A lock entry counts as this lock when its mac equals the current panel's mac. The
            // loop stops at the first match and takes its id as lockId.
            for(yaleLock in locks){
                if(currentPanel()?.mac != null &&
                    currentPanel()?.mac == yaleLock.mac){
                    isLockRegistered = true
                    lockId = yaleLock.id
                    break
                }
            }
        }

        var lockState: String
        // state true means locked. A locked lock is red when tamperAlarm is set and green
        // otherwise, and an unlocked lock is always orangeYellow.
        if(lock.state){
            lockState = requireContext().resources.getString(R.string.locked)
            if(lock.tamperAlarm){
                tvLockStatus?.setTextColor(ContextCompat.getColor(requireContext(), R.color.red))
            } else {
                tvLockStatus?.setTextColor(ContextCompat.getColor(requireContext(), R.color.green))
            }

        } else {
            tvLockStatus?.setTextColor(ContextCompat.getColor(requireContext(), R.color.orangeYellow) )

            lockState = requireContext().resources.getString(R.string.unlocked)
        }
        // tamperAlarm is also shown as the door state. For example, state true with tamperAlarm
        // true gives the locked text plus ", " plus the door_open text, in red.
        val doorState: String = if(lock.tamperAlarm){
            ", " + requireContext().resources.getString(R.string.door_open)
        } else {
            ", " + requireContext().resources.getString(R.string.door_closed)
        }

        lockState += doorState
        tvLockStatus?.text = lockState
        // The text, button label and background follow isLockRegistered. The add and delete result
        // handlers apply the same pairs when registration changes.
        if(isLockRegistered){
            tvLockRegistration!!.text = requireContext().resources.getString(R.string.registered_in_assa)
            btnAddRemoveLock!!.text = requireContext().resources.getString(R.string.remove_lock_from_assa)
            btnAddRemoveLock!!.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_selector_delete, null)
        } else {
            tvLockRegistration!!.text = requireContext().resources.getString(R.string.lock_not_registered_in_assa)
            btnAddRemoveLock!!.text = requireContext().resources.getString(R.string.add_lock_to_assa)
            btnAddRemoveLock!!.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_selector_submit, null)
        }

        // A click takes one of three paths: delete when registered with a known lockId, add when
        // the user is registered and the panel has a mac, otherwise register the user first. The
        // progress bar is shown on every path and hidden only by a result handler.
        btnAddRemoveLock!!.setOnClickListener{
            if(isLockRegistered && lockId != null){
                pbAddRemoveLock!!.visibility = View.VISIBLE
                post(EventDeleteLock(lockId!!) )

            } else {
                pbAddRemoveLock!!.visibility = View.VISIBLE
                if(isUserRegistered && currentPanel()?.mac != null){
                    post(EventAddLock(currentPanel()?.mac, lockSerialNumber))

                } else {
                    // The user must be registered before a lock can be added
                    val language = ConfigurationCompat.getLocales(Resources.getSystem().configuration)[0].language
                    // The language comes from the system configuration's first locale, not the
                    // app's resources. On success, EventRegisterUserInAssaDone chains the
                    // EventAddLock request.
                    post(EventRegisterUserInAssa(language))
                }
            }

        }
    }

    private fun initExtender(view: View, extender: Extender) {
        // Ids are zero-based, so the title shows id + 1. An extender with id 0 is titled with "1"
        // in extender_title.
        val title = requireContext().resources.getString(R.string.extender_title, (extender.id + 1).toString())
        setDeviceName(title)

        // The trouble section stays in its layout default state when the list is empty, here and
        // in the other init helpers.
        val troubles = extender.getTroublesList()
        if(troubles.isNotEmpty()) {
            setTroubleList(view, troubles)
        }

    }

    private fun initPendant(view: View, pendant: Pendant) {
        // Pendants are titled from the pendant string plus the pendant user name, not from an id.
        setDeviceName(requireContext().resources.getString(R.string.pendant) + ", " + pendant.pendantUserName)
        val troubles = pendant.getTroublesList()
        if(troubles.isNotEmpty()) {
            setTroubleList(view, troubles)
        }

    }

    private fun initRepeater(view: View, repeater: Repeater) {
        val title = requireContext().resources.getString(R.string.repeater_title, (repeater.id + 1).toString())
        setDeviceName(title)

        val troubles = repeater.getTroublesList()
        if(troubles.isNotEmpty()) {
            setTroubleList(view, troubles)
        }

    }

    private fun initVoiceBox(view: View, voiceBox: VoiceBox) {
        val title = requireContext().resources.getString(R.string.voicebox_title, (voiceBox.id + 1).toString())
        setDeviceName(title)

        val troubles = voiceBox.getTroublesList()
        if(troubles.isNotEmpty()) {
            setTroubleList(view, troubles)
        }

    }

    private fun initZone(view: View, zone: Zone) {
        // Zone 0 shows as "1" in zone_title. setDeviceName still prefers a custom name if the zone
        // has one.
        val title = requireContext().resources.getString(R.string.zone_title, (zone.id + 1).toString())
        setDeviceName(title)

        val temperature = zone.temperature
        // A reading of 0 counts as no reading, so the temperature row stays hidden for it. The
        // same rule holds for keypads and outputs.
        if(temperature != 0){
            setTemperature(view, temperature)
        }


        // With null areas, tvAreas keeps its layout text.
        zone.areas?.let { setAreas(view, it) }

        setBypass(view)

        val troubles = zone.getTroublesList()
        if(troubles.isNotEmpty()) {
            setTroubleList(view, troubles)
        }

        // The picture views must be found before setCameraLastPicture, which draws into
        // ivCameraPicture.
        if(zone.isCamera()){
            clLastImage?.visibility = View.VISIBLE

            ivCameraPicture = view.findViewById(R.id.ivCameraPicture)
            tvPictureDate = view.findViewById(R.id.tvPictureDate)
            setCameraLastPicture()
            setTakePicture(view)
            setPictureHistory(view)

        }

    }

    private fun initStatistics(view: View){
        val rlStatistics = view.findViewById<RelativeLayout>(R.id.rlStatistics)
        rlStatistics.setOnClickListener {

        }
    }

    private fun initKeypad(view: View, keypad: Keypad){
        val title = requireContext().resources.getString(R.string.keypad_title, (keypad.id + 1).toString())
        setDeviceName(title)

        val temperature = keypad.temperature
        if(temperature != 0){
            setTemperature(view, temperature)
        }

        val troubles = keypad.getTroublesList()
        if(troubles.isNotEmpty()) {
            setTroubleList(view, troubles)
        }

    }

    private fun initOutput(view: View, output: Output) {
        // Shared by outputs, AC plugs, sirens and locks, so all of them get the output_title
        // format unless a custom name exists.
        val title = requireContext().resources.getString(R.string.output_title, (output.id + 1).toString())
        setDeviceName(title)

        val temperature = output.temperature
        if(temperature != 0){
            setTemperature(view, temperature)
        }

        val troubles = output.getTroublesList()
        if(troubles.isNotEmpty()) {
            setTroubleList(view, troubles)
        }
    }

    private fun initDeviceNameField(view: View){
        val rlDeviceName = view.findViewById<RelativeLayout>(R.id.rlDeviceName)
        // Each click creates a fresh EditDeviceNameDlg bound to the device. Its outcome returns as
        // an EventUpdate*Done or EventEditDeviceNameCanceled, and each of those hides pbEditName.
        // Clicks on other device types do nothing.
        rlDeviceName.setOnClickListener {
            when(deviceType){
                DeviceType.LOCK, DeviceType.OUTPUT, DeviceType.AC_PLUG, DeviceType.SIREN -> {
                    val output = device as Output
                    editNameDlg = EditDeviceNameDlg(requireContext(), output = output)
                    editNameDlg.setCanceledOnTouchOutside(true)
                    editNameDlg.show()
                }
                DeviceType.ZONE -> {
                    // zone is reassigned here so the dialog gets the device object even if
                    // initView never ran the zone branch.
                    zone = device as Zone
                    editNameDlg = EditDeviceNameDlg(requireContext(), zone = zone)
                    editNameDlg.setCanceledOnTouchOutside(true)
                    editNameDlg.show()
                }
                DeviceType.KEYPAD -> {
                    val keypad = device as Keypad
                    editNameDlg = EditDeviceNameDlg(requireContext(), keypad = keypad)
                    editNameDlg.setCanceledOnTouchOutside(true)
                    editNameDlg.show()
                }
                else -> {}
            }

        }
    }

    private fun setCameraLastPicture(){
        // The !! requires panel data. The map is shared panel data that EventSaveNewCameraPicture
        // updates in place.
        val latestPicturesMap = currentPanelData()!!.latestPicturesMap

        var picUrl = ""
        var lastPictureDate = Date()
        // Entries are matched by zone name, not id, and the first match wins. The date prefers
        // panelTime and falls back to created. For example, panelTime null with created set shows
        // created, formatted with dateTimeFormat.
        for (entry in latestPicturesMap.entries) {
            if(entry.value.zoneName == null) {
                continue
            }
            if(entry.value.zoneName == zone.name){
                picUrl = entry.value.url!!
                lastPictureDate = if(entry.value.panelTime == null){
                    entry.value.created!!
                } else {
                    entry.value.panelTime!!
                }
                break
            }

        }

        // With no matching entry, picUrl stays empty, so the generic ic_image is drawn and
        // tvPictureDate keeps its previous text.
        if(picUrl.isNotEmpty() && ivCameraPicture != null){

            val date = lastPictureDate.formatTo(dateTimeFormat)

            // Glide shows loading_animation while the image loads and ic_broken_image if the URL
            // fails.
            Glide.with(requireContext())
                .load(picUrl)
                .fitCenter()
                .apply(RequestOptions()
                    .placeholder(R.drawable.loading_animation)
                    .error(R.drawable.ic_broken_image))
                .into(ivCameraPicture!!)

            tvPictureDate!!.text = date

        } else {
            Glide.with(requireContext())
                .load(R.drawable.ic_image)
                .fitCenter()
                .into(ivCameraPicture!!)
        }

    }

    private fun setTakePicture(view: View){
        ibTakePicture = view.findViewById(R.id.ibTakePicture)
        // The request is posted before the waiting dialog opens. EventTakePictureDone dismisses
        // the dialog through takePictureDlg.
        ibTakePicture!!.setOnClickListener {
            post(EventRequestTakePicture(zone))
            takePictureDlg = TakePictureDlg(requireContext(), zone.id)
            takePictureDlg!!.show()
        }
    }

    private fun setPictureHistory(view: View) {
        ibHistory = view.findViewById(R.id.ibCameraHistory)
        // The history button and a tap on the picture both open cameraPicturesFragment with the
        // current zone under "CAMERA". The zone must be Parcelable for putParcelable.
        ibHistory?.setOnClickListener {
            val navController = Navigation.findNavController(view)
            val bundle = Bundle()
            bundle.putParcelable("CAMERA", zone)
            navController.navigate(R.id.cameraPicturesFragment, bundle)
        }
        ivCameraPicture?.setOnClickListener {
            val navController = Navigation.findNavController(view)
            val bundle = Bundle()
            bundle.putParcelable("CAMERA", zone)
            navController.navigate(R.id.cameraPicturesFragment, bundle)
        }
    }

    private fun setTroubleList(view: View, troubles: ArrayList<String>) {
        // Revealing the title and list here means a device with no troubles never shows the
        // section, because callers skip this call on empty lists.
        llTroublesTitle = view.findViewById(R.id.llTroublesTitle)
        llTroublesTitle.visibility = View.VISIBLE
        lvTroubles = view.findViewById(R.id.lvDeviceTroubles)
        lvTroubles.visibility = View.VISIBLE
        val myTroubleList = ArrayList<Trouble>()
        for(trouble in troubles) {
            // Keys with no entry in troubleTypeMap are dropped silently.
            val t = troubleTypeMap[trouble]
            if(t != null){

                // A lock's tamper alarm is shown as the door state, not as a trouble
                if(isLock && trouble == "tamper_alarm"){
                    // If tamper_alarm is a lock's only trouble, the whole section is hidden again
                    // and the adapter gets an empty list. With tamper_alarm plus one mapped key,
                    // the section stays and lists just that one.
                    if(troubles.size == 1) {
                        llTroublesTitle.visibility = View.GONE
                        lvTroubles.visibility = View.GONE
                    }
                    continue
                }
                myTroubleList.add(t)
            }


        }
        val adapter = DeviceTroubleAdapter(requireContext(), dataSource = myTroubleList)
        lvTroubles.adapter = adapter
    }

    private fun setBypass(view: View){
        pbBypass = view.findViewById(R.id.pbBypass)
        imgBtnBypass = view.findViewById(R.id.imgBtnBypass)

        // The icon mirrors zone.bypass: ic_on when bypassed, ic_off otherwise.
        if(zone.bypass){
            imgBtnBypass?.background = ResourcesCompat.getDrawable(resources, R.drawable.ic_on, null)

        } else {
            imgBtnBypass?.background = ResourcesCompat.getDrawable(resources, R.drawable.ic_off, null)

        }

        // The button stays disabled and the progress bar visible until EventBypassZoneDone or
        // EventByPassFailed arrives, so only one bypass request is in flight at a time.
        imgBtnBypass?.setOnClickListener {
            pbBypass?.visibility = View.VISIBLE
            imgBtnBypass?.isEnabled = false
            App.get()?.eventBus?.post(EventBypassRequest(zone))
        }
    }

    private fun setAreas(view: View, areas: List<Int>){
        tvAreas = view.findViewById(R.id.tvAreas)
        // The cast requires the runtime list to be an ArrayList, or it throws ClassCastException.
        val areaTxt = getAreasNamesByIds(areas as ArrayList<Int>)

        // If none of the ids match a known area, the not_belong_area text is shown instead of an
        // empty string.
        tvAreas?.text = if (areaTxt.isEmpty()){
            requireContext().resources.getString(R.string.not_belong_area)
        } else {
            areaTxt
        }
    }

    private fun setDeviceName(name: String){
        // A stored device name wins unless it is null, empty or the literal text "null". In those
        // cases the generated title passed in is used.
        if(device.name != null && device.name != "null" && !device.name!!.isEmpty()){
            tvDeviceName.text = device.name
        } else {
            tvDeviceName.text = name
        }
    }


    private fun setTemperature(view: View, temperature: Int){
        rlDeviceTemperature = view.findViewById(R.id.rlDeviceTemperature)
        rlDeviceTemperature.visibility = View.VISIBLE
        tvDeviceTemperature = view.findViewById(R.id.tvDeviceTemperature)

        // The integer is passed as a string argument to the temperature_forkey format.
        tvDeviceTemperature.text = requireContext().resources.getString(R.string.temperature_forkey, temperature.toString())
    }

    /**
     * Builds a comma-separated list of area names by walking the panel's areasMap keys and keeping
     * those found in arrAreaId.
     */
    private fun getAreasNamesByIds(arrAreaId: ArrayList<Int>) : String{
        val areasNames: StringBuilder = StringBuilder()
        if(DataRepo.get().currentPanelData() != null) {
            val keys = DataRepo.get().currentPanelData()!!.areasMap.keys
            // Output order follows the map's keys, not the input, and ids missing from the map are
            // skipped. For example, input [2, 1] with map 1→"Home", 2→"Garage" gives "Home,
            // Garage". A duplicate id in the input appends its name twice.
            for (key in keys) {
                for (areaId in arrAreaId) {
                    if (key == areaId) {
                        if (areasNames.isNotEmpty()) {
                            areasNames.append(", ")
                        }
                        val areaName = DataRepo.get().currentPanelData()!!.areasMap.getValue(key).name
                        areasNames.append(areaName)
                    }
                }

            }

        }

        return areasNames.toString()
    }


    /*************************  Events Bus subscribers  ***************************************/

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventBypassZoneDone) {
        // MAIN_ORDERED handlers run on the main thread, queued after any work already posted
        // there, so they can touch views directly.
        val err = event.error
        if (err == null) {
            // On success the icon follows the returned zone, and zone is replaced so later bypass
            // requests send the updated object. On error the icon keeps its previous state.
            if (event.zone.bypass) {
                imgBtnBypass?.background = ResourcesCompat.getDrawable(resources, R.drawable.ic_on, null)
                toastShort("Update succeeded")
            } else {
                imgBtnBypass?.background = ResourcesCompat.getDrawable(resources, R.drawable.ic_off, null)
                toastShort("Update succeeded")
            }
            zone = event.zone
        } else {
            toastShort(requireContext().getString(R.string.bypass_error))
        }
        // The button is re-enabled on both outcomes, ending the lock taken in setBypass.
        imgBtnBypass?.isEnabled = true
        pbBypass?.visibility = View.INVISIBLE
    }


    /**
     * Handles a failed bypass request
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event:  EventByPassFailed) {
        // Restores the same button and progress state as a completed bypass, but leaves the icon
        // and zone unchanged.
        toastShort(requireContext().getString(R.string.bypass_error))
        imgBtnBypass?.isEnabled = true
        pbBypass?.visibility = View.INVISIBLE
    }


    /**
     * Handles the result of updating the output device
     *
     * @param event the EventUpdateOutputDone object holding the information about the output device
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventUpdateOutputDone){

        // The progress bar is hidden before the outcome is checked, so it clears on failure too.
        pbEditName.visibility = View.INVISIBLE
        val err = event.error
        if (err == null) {
            // A null returned name leaves the title unchanged. setDeviceName still prefers
            // device.name over the name passed in.
            if(event.output.name != null){

                setDeviceName(event.output.name!!)
            }
            toastShort(requireContext().resources.getString(R.string.success))
        } else {
            toastShort(requireContext().resources.getString(R.string.failed))
        }

    }


    /**
     * Handles the result of updating the zone device
     *
     * @param event the EventUpdateZoneDone object holding the information about the zone device
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventUpdateZoneDone){

        // Same handling as the output result, applied to the zone returned by the update.
        pbEditName.visibility = View.INVISIBLE
        val err = event.error
        if (err == null) {
            if(event.zone.name != null){

                setDeviceName(event.zone.name!!)
            }
            toastShort(requireContext().resources.getString(R.string.success))
        } else {
            toastShort(requireContext().resources.getString(R.string.failed))
        }

    }

    /**
     * Handles the result of updating the keypad device
     *
     * @param event the EventUpdateKeypadDone object holding the information about the keypad device
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventUpdateKeypadDone){
        // Same handling as the output result, applied to the returned keypad.
        pbEditName.visibility = View.INVISIBLE
        val err = event.error
        if (err == null) {
            if(event.keypad.name != null){

                setDeviceName(event.keypad.name!!)
            }
            toastShort(requireContext().resources.getString(R.string.success))
        } else {
            toastShort(requireContext().resources.getString(R.string.failed))
        }

    }

    /**
     * Handles a wrong user code being supplied
     *
     * @param event the EventWrongUserCodeSupplied
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventWrongUserCodeSupplied){
        // Only clears the rename progress and reports the wrong code. The title is left unchanged.
        pbEditName.visibility = View.INVISIBLE

        toastShort(requireContext().getString(R.string.error_usercode_wrong))
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventEditDeviceNameCanceled){
        // A cancelled rename needs no toast, only the progress bar cleared.
        pbEditName.visibility = View.INVISIBLE

    }

    /**
     * Because the event is sticky, EventBus also delivers the latest one when this fragment
     * registers, including on each onStart. MAIN delivers at once when posted from the main
     * thread.
     */
    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    fun  onEvent(event: EventTakePictureDone) {
        takePictureDlg?.dismiss()
        val picture: Picture
        // A null picture means the capture failed. It only toasts and returns, after the waiting
        // dialog has already been dismissed.
        if(event.picture == null) {

            toastShort(requireContext().resources.getString(R.string.failed_take_picture))
            return
        } else {
            picture = event.picture!!
        }

        newPictureDlg  = NewPictureDlg(requireContext(), event.camera, picture)
        newPictureDlg!!.show()

    }

    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    fun  onEvent(event: EventSaveNewCameraPicture) {

        // Updates the first map entry whose zone name matches the event zone's name in place, then
        // redraws. Since the map is shared panel data, other readers see the new url and dates
        // too.
        val picture = event.picture
        val pictureCameraName = event.zone.name
        val latestPicturesMap = currentPanelData()!!.latestPicturesMap

        for (entry in latestPicturesMap.entries) {
            if(entry.value.zoneName != null){
                if(entry.value.zoneName == pictureCameraName){
                    entry.value.created = picture.created
                    entry.value.panelTime = picture.panelTime
                    entry.value.url = picture.url
                    break
                }
            }

        }
        // If no entry matched, the map is unchanged and the redraw shows whatever it held before.
        setCameraLastPicture()
    }

    @Subscribe (sticky = true, threadMode = ThreadMode.MAIN)
    fun  onEvent(event: EventDeleteCameraPictureDone) {

        // Only a toast is shown. The displayed picture and the map are not touched here.
        val pictureId = event.pictureId

        toastShort(requireContext().resources.getString(R.string.picture_deleted))

    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventDeleteLockDone){
        pbAddRemoveLock!!.visibility = View.INVISIBLE
        // A null lockId signals failure, so the lock is kept as registered and the button keeps
        // its remove state.
        if(event.lockId == null){
            toastShort(requireContext().resources.getString(R.string.failed_unregister_lock))
            isLockRegistered = true
        } else {
            // After a delete, the next click goes down the add path. lockId keeps its old value,
            // but the add branch does not read it.
            isLockRegistered = false
            tvLockRegistration!!.text = requireContext().resources.getString(R.string.lock_not_registered_in_assa)
            btnAddRemoveLock!!.text = requireContext().resources.getString(R.string.add_lock_to_assa)
            btnAddRemoveLock!!.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_selector_submit, null)
            toastShort(requireContext().resources.getString(R.string.lock_unregistered))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventAddLockDone){
        pbAddRemoveLock!!.visibility = View.INVISIBLE
        // A null mac signals failure. isLockRegistered stays false and the views keep their add
        // state.
        if(event.mac == null){

            isLockRegistered = false
            toastShort(requireContext().resources.getString(R.string.failed_to_add_lock_to_assa))
        } else {
            // Switches the views to the remove state. lockId is not updated here, so the delete
            // branch only runs if lockId was already set by initLock.
            isLockRegistered = true
            tvLockRegistration!!.text = requireContext().resources.getString(R.string.registered_in_assa)
            btnAddRemoveLock!!.text = requireContext().resources.getString(R.string.remove_lock_from_assa)
            btnAddRemoveLock!!.background = ResourcesCompat.getDrawable(resources, R.drawable.btn_selector_delete, null)

            toastShort(requireContext().resources.getString(R.string.lock_added_to_assa))
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventRegisterUserInAssaDone){

        // A null response means registration failed. It hides the progress bar here because no add
        // request follows.
        if(event.response == null){
            pbAddRemoveLock!!.visibility = View.INVISIBLE
            isUserRegistered = false
            toastShort(requireContext().resources.getString(R.string.failed_to_add_lock_to_assa))

            return
        }

        // Success marks the user in both this fragment and the shared UserSession panel, then
        // chains the add request. The progress bar stays visible until EventAddLockDone. The !!
        // throws if the current panel has no mac.
        isUserRegistered = true
        UserSession.getInstance().currentPanel.isUserRegisteredInASSA = true
        post(EventAddLock(currentPanel()?.mac!!, lockSerialNumber))
    }

    companion object {
        const val TAG = "DeviceInfoFragment"
    }

}
