/*
 * Walks a scanned Wi-Fi camera through setup: register it in the cloud, join its hotspot, read its
 * device info, then send it home Wi-Fi credentials. Every step is an EventBus event, and each
 * reply arrives in a MAIN_ORDERED subscriber that posts the next request. Three fields carry the
 * shared state: selectedCameraDevice comes from the fragment arguments, cloudCreds from the
 * register reply and deviceInfo from the device info reply. The order is register, onActionDone,
 * onWifiConnectDone or onActivityResult, onDataReceived, and changeUIToWifiModeIfPossible swaps
 * the register panel for the Wi-Fi panel once both cloudCreds and deviceInfo are set. Wi-Fi list
 * replies and bind replies then finish the flow.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.content.Intent
import android.net.wifi.ScanResult
import android.text.Editable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter

import com.galvinix.gateway.suricataCore.components.DataRepo
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventActionDone
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetwork
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetworkDone
import com.galvinix.gateway.suricataCore.events.EventNavigateTo
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRegisterCameraDevice
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBind
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceBindDone
import com.galvinix.gateway.suricataCore.events.EventRequestIThinkDeviceWifiList
import com.galvinix.gateway.suricataCore.extensions.disabled
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.fragment.BaseFragment
import com.galvinix.gateway.suricataCore.network.model.response.RegisterCameraResponse
import com.galvinix.gateway.suricataCore.services.CamDevice
import com.galvinix.gateway.suricataCore.util.closeKeyboard
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R

import kotlinx.android.synthetic.main.fragment_ble_cam_settings.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WifiCameraSettingsFragment : BaseFragment() {

    override fun dataType(): DataType {
        return DataType.IpCameras
    }

    /**
     * Stays null until onDataReceived gets an IThinkDeviceInfo reply. It gates the scan button,
     * the bind request and the switch to the Wi-Fi panel.
     */
    private var deviceInfo: CamDevice? = null
    override fun layoutResId(): Int {
        return R.layout.fragment_ble_cam_settings
    }

    /**
     * Left empty because this screen requests its data through the events posted by its button
     * handlers and callbacks.
     */
    override fun requestData() {
    }

    override fun onResume() {
        super.onResume()
        // Read again on every resume. If the argument is missing this stays null, and the register
        // button then only disables itself.
        selectedCameraDevice = arguments?.getParcelable<ScanResult>(WIFI_SCAN_RESULT_OBJ_ARG)
    }

    override fun initView() {
        progressBarIpCam.visible(false)
        // The adapter wraps wifiArrayList itself, so onDataReceived updates the list in place and
        // notifies the adapter instead of building a new one. If the fragment has no context, the
        // adapter stays null.
        spinnerAdapter =
            context?.let { ArrayAdapter(it, android.R.layout.simple_spinner_item, wifiArrayList) }
        spinnerAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spinnerSsidList.adapter = spinnerAdapter
        spinnerSsidList.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // The chosen SSID is copied into the editable field, so the user can still
                    // change it. The bind request reads that field, not the spinner.
                    wifiSsidEdit.text =
                        Editable.Factory.getInstance().newEditable(wifiArrayList[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                    toastShort("You can enter network name manually")
                }
            }


        btnScanForWifi.setOnClickListener {
            // Both buttons stay disabled until a Wi-Fi list reply, success or error, re-enables
            // them in onDataReceived.
            btnScanForWifi.disabled(true)
            wifiConfigUpdateBtn.disabled(true)
            deviceInfo?.let { it1 ->
                post(EventRequestIThinkDeviceWifiList(it1))
                progressBarIpCam.visible(true)
                toastShort("Trying to get wifi list, please wait")
            } ?: run {
                toastShort("Failed to get device info")
                navController().navigate(R.id.wifiIpCamerasFragment)
            }
        }

        wifiConfigUpdateBtn.setOnClickListener {
            // This button lives in containerSetWifi, which changeUIToWifiModeIfPossible shows only
            // when deviceInfo and cloudCreds are both non-null; the non-null assertions below rely
            // on that. A failed bind re-enables the button in onWifiCredsSendDone.
            wifiConfigUpdateBtn.disabled(true)
            post(
                EventRequestIThinkDeviceBind(
                    device = deviceInfo!!,
                    api_key = cloudCreds!!.api!!.key!!,
                    api_secret = cloudCreds?.api?.secret!!,
                    wsEntryPoint = cloudCreds?.wsEntryPoint!!,
                    restUrl = cloudCreds?.restEntryPoint!!,
                    wifi_ssid = wifiSsidEdit.text.toString(),
                    wifi_password = wifiPassEdit.text.toString()
                )
            )
            progressBarIpCam.visible(true)
            toastShort("Sending Wifi credentials, please wait.")
        }


        registerCamBtn.setOnClickListener {
            registerCamBtn.disabled(true)
            // If there is no scan result, nothing is posted and the button stays disabled.
            selectedCameraDevice?.let {
                post(
                    EventRegisterCameraDevice(
                        name = cameraNameEdit.text.toString(),
                        // Camera id is the hotspot SSID without its "MAGPIE_" prefix
                        serialNumber = it.SSID.replace("MAGPIE_", "").trim()
                    )
                )
                progressBarIpCam.visible(true)
                toastShort("Registering camera in the cloud, please wait.")
            }
        }

        // The default name counts one past the panel's current IP cameras, so 2 cameras give
        // "Camera 3". If the panel data or its list is null, the name is "Camera 1".
        cameraNameEdit.setText(
            ("Camera ${DataRepo.get().currentPanelData()?.ipCameras?.size?.plus(
                1
            ) ?: 1}")
        )
    }

    override fun showContentOnly(): Boolean {
        return true
    }


    companion object {
        const val TAG = "WifiCameraSettingsFg"
        const val WIFI_SCAN_RESULT_OBJ_ARG = "scanResult"
    }

    private var selectedCameraDevice: ScanResult? = null
    private var cloudCreds: RegisterCameraResponse? = null

    /**
     * EventBus matches subscribers by event class, so the type arguments are not checked when the
     * event is delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onActionDone(event: EventActionDone<RegisterCameraResponse, RegisterCameraResponse>) {
        if (event.error == null) {
            // A reply with data holds the cloud credentials; a reply without data counts as an
            // update. Either way the flow goes on to join the camera hotspot.
            event.data?.let {
                cloudCreds = it
                toastShort("Cloud Credentials received")
            } ?: run {
                toastShort("Camera Updated Successfully!")
            }
            progressBarIpCam.visible(true)
            registerCamBtn.disabled(true)
            selectedCameraDevice?.let {
                post(
                    EventConnectToWifiNetwork(SSID = it.SSID)
                )
            }
            // From Android Q onward no toast is shown here; if joining fails there,
            // onWifiConnectDone falls back to the system Wi-Fi panel.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                toastShort(
                    String.format(
                        "Connecting to %s, %s",
                        selectedCameraDevice?.SSID,
                        "please wait."
                    )
                )
            }
            // deviceInfo is usually still null at this point, so this call just shows the waiting
            // state.
            changeUIToWifiModeIfPossible()
        } else {
            progressBarIpCam.visible(false)
            toastShort("Failed to register camera in the cloud.")
            toastShort("Please try again.")
            navController().navigate(R.id.wifiIpCamerasFragment)
            Log.d(
                TAG,
                "Failed to register camera in the cloud. Code error:" + event.error?.message
            )
        }
    }

    private fun changeUIToWifiModeIfPossible() {
        if (cloudCreds != null && deviceInfo != null) {
            containerRegisterCamera.visible(false)
            containerSetWifi.visible(true)
        }
        if (deviceInfo == null) {
            progressBarIpCam.visible(true)
            toastShort("Waiting for device info..")
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onWifiConnectDone(event: EventConnectToWifiNetworkDone) {
        // On Q and later the user is sent to the Wi-Fi settings panel, and the return arrives in
        // onActivityResult with code 545. Earlier versions leave for the camera list.
        event.error?.let {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                toastShort("Failed to connect to camera wifi. code: " + event.error?.message)
                toastShort("Please connect to camera wifi via phone settings")
                val internetPanelIntent = Intent(android.provider.Settings.Panel.ACTION_WIFI)
                // 545: request code for returning from the Wi-Fi settings panel
                startActivityForResult(internetPanelIntent, 545)
            } else {
                toastShort("Failed to connect to camera wifi.")
                toastShort("Please delete camera and try again.")
                navController().navigate(R.id.wifiIpCamerasFragment)
            }
            progressBarIpCam.visible(false)
        } ?: kotlin.run {
            // Joining the hotspot succeeded, so device info is requested; the reply arrives in
            // onDataReceived.
            toastShort("Connected to " + event.data.SSID)
            post(
                EventRequestData(DataType.IThinkDeviceInfo)
            )
            progressBarIpCam.visible(true)
            toastShort("Trying to get device info from Camera, please wait.")
        }

        // This runs in both branches. After an error with deviceInfo still null, it turns the
        // progress bar back on after it was hidden above.
        changeUIToWifiModeIfPossible()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the request code is checked, so device info is requested whatever the user did in
        // the panel; any result code is accepted.
        if (requestCode == 545) {
            post(
                EventRequestData(DataType.IThinkDeviceInfo)
            )
            progressBarIpCam.visible(true)
            toastShort("Trying to get device info from Camera, please wait.")
            changeUIToWifiModeIfPossible()
        } else {
            // Any other request code goes to the base class, and the screen then leaves for the
            // camera list.
            super.onActivityResult(requestCode, resultCode, data)
            toastShort("Camera wifi connection Failed.")
            toastShort("Please delete camera and try again.")
            navController().navigate(R.id.wifiIpCamerasFragment)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onWifiCredsSendDone(event: EventRequestIThinkDeviceBindDone) {
        progressBarIpCam.visible(false)
        // On success the app moves to the camera list through an event. On failure the update
        // button is re-enabled and the entered credentials are kept, so the user can retry.
        if (event.success) {
            toastShort("Success - Wifi is set!")
            wifiSsidEdit.closeKeyboard()
            wifiPassEdit.closeKeyboard()
            post(EventNavigateTo(R.id.IpCamerasFragment))
        } else {
            toastShort("Camera failed to connect to selected WiFi network:  " + event.msg)
            wifiConfigUpdateBtn.disabled(false)
        }
    }


    /**
     * Backs the SSID spinner; only the Wi-Fi list branch of onDataReceived fills it.
     */
    val wifiArrayList = ArrayList<String>()
    var spinnerAdapter: ArrayAdapter<String>? = null
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onDataReceived(event: EventReceivedData) {
        // The progress bar is shown for every received type. Types not handled below leave it
        // visible.
        progressBarIpCam.visible(true)
        // A Throwable payload marks a failed request of that type.
        if (event.type == DataType.IThinkDeviceInfo && event.data is Throwable) {
            toastShort("Error getting DEVICE INFO")
            progressBarIpCam.visible(false)
            return
        } else if (event.type == DataType.IThinkDeviceInfo) {
            // The first list element is taken as the device. If it is null, the failure branch
            // leaves for the camera list.
            deviceInfo = (event.data as ArrayList<*>)[0] as CamDevice?
            deviceInfo?.let {
                toastShort("Device info received")
                progressBarIpCam.visible(false)
                changeUIToWifiModeIfPossible()
            } ?: run {
                toastShort("Failed to get device info from wifi network")
                toastShort("Please delete camera and try again.")
                navController().navigate(R.id.wifiIpCamerasFragment)
            }
        }
        // Error and success both re-enable the scan and update buttons and relabel scan as
        // refresh, so the user can retry or type the network by hand.
        if (event.type == DataType.IThinkDeviceVisibleWifiList && event.data is Throwable) {
            progressBarIpCam.visible(false)
            btnScanForWifi.disabled(false)
            btnScanForWifi.setText(R.string.refresh_scan_results)
            wifiConfigUpdateBtn.disabled(false)
            toastShort("Error getting wifi list")
            toastShort("Please enter your wifi credentials manually")
        } else if (event.type == DataType.IThinkDeviceVisibleWifiList) {
            progressBarIpCam.visible(false)
            btnScanForWifi.disabled(false)
            btnScanForWifi.setText(R.string.refresh_scan_results)
            wifiConfigUpdateBtn.disabled(false)

            // Clearing and refilling keeps the list object the adapter holds. The setSelection(0)
            // call below picks the first network, which the listener copies into the SSID field
            // when it fires.
            wifiArrayList.clear()
            wifiArrayList.addAll(event.data as ArrayList<String>)
            (spinnerSsidList.adapter as BaseAdapter).notifyDataSetChanged()
            spinnerSsidList.invalidate()
            spinnerSsidList.setSelection(0)


        }
    }
}
