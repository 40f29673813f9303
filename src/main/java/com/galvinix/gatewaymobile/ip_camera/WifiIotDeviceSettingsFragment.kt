/*
 * Walks a Wi-Fi IOT device through pairing using EventBus events. The user picks a scanned access
 * point, and the phone joins it and asks the device for its info. It then sends home Wi-Fi
 * credentials to the device, rejoins the previous network and registers the device in the cloud.
 * Each step posts an event and opens a progress dialog; the matching @Subscribe handler cancels
 * that dialog and then either posts the next event or re-enables the button that started the step.
 * Steps share deviceMac and deviceType, taken from the info reply, and newUuid, which goes into
 * both the bind and the registration.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.app.ProgressDialog
import android.net.wifi.ScanResult
import android.util.Log

import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventActionDone
import com.galvinix.gateway.suricataCore.events.EventConnectToPreviousWifiNetwork
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetwork
import com.galvinix.gateway.suricataCore.events.EventConnectToWifiNetworkDone
import com.galvinix.gateway.suricataCore.events.EventNavigateTo
import com.galvinix.gateway.suricataCore.events.EventRegisterIotDevice
import com.galvinix.gateway.suricataCore.events.EventRequestIotDeviceBind
import com.galvinix.gateway.suricataCore.events.EventRequestIotDeviceBindDone
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfo
import com.galvinix.gateway.suricataCore.events.EventRequestIotInfoDone
import com.galvinix.gateway.suricataCore.extensions.disabled
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.fragment.BaseFragment
import com.galvinix.gateway.suricataCore.network.NetworkManager
import com.galvinix.gateway.suricataCore.network.model.request.UpdateIotDeviceRequestBody
import com.galvinix.gateway.suricataCore.network.model.response.IotDevice
import com.galvinix.gateway.suricataCore.util.NetworkUtil
import com.galvinix.gateway.suricataCore.util.closeKeyboard
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import com.galvinix.gatewaymobile.classes.UserSession
import kotlinx.android.synthetic.main.fragment_ble_cam_settings.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WifiIotDeviceSettingsFragment : BaseFragment() {

    companion object {
        const val TAG = "WifiIotSettingsFragment"
        const val WIFI_SCAN_RESULT_OBJ_ARG = "scanResult"
    }

    /**
     * Holds only the latest dialog; each handler cancels it before a following step replaces it.
     */
    var progressDialog: ProgressDialog? = null
    /**
     * Stays null until an info reply carries "mac"; the Wi-Fi form is shown only once it is set,
     * which the later deviceMac!! relies on.
     */
    private var deviceMac: String? = null
    private var deviceType: String? = null
    /**
     * Random decimal string below 100000000, fixed for the fragment's life and not zero-padded:
     * 0.1234567891 gives "12345678", while 0.00042 gives "42000".
     */
    private var newUuid = (Math.random() * 100000000).toInt().toString()

    override fun layoutResId(): Int {
        return R.layout.fragment_ble_cam_settings
    }

    private var selectedCameraDevice: ScanResult? = null


    override fun onResume() {
        super.onResume()
        // Read on every resume, so it is null before the first one; while it is null, the register
        // button does nothing.
        selectedCameraDevice = arguments?.getParcelable(WIFI_SCAN_RESULT_OBJ_ARG)
    }


    override fun requestData() {

    }

    override fun showContentOnly(): Boolean {
        return true
    }


    override fun initView() {

        title.text = "Register IOT Device"

        cameraNameEdit.hint = "IOT Device Name"

        // Step three: sends the name, SSID, password and newUuid to the device, which the phone is
        // still joined to.
        wifiConfigUpdateBtn.setOnClickListener {
            post(
                    EventRequestIotDeviceBind(
                            cameraNameEdit.text.toString(),
                            wifiSsidEdit.text.toString(),
                            wifiPassEdit.text.toString(),
                            newUuid
                    )
            )
            // Stays disabled until the bind, the reconnect or cloud registration fails, so the
            // credentials cannot be sent twice while a request is pending.
            wifiConfigUpdateBtn.disabled(true)
            progressDialog = ProgressDialog.show(
                    requireContext(),
                    "Sending Wifi credentials",
                    "please wait."
            )
        }

        // Step one: joins the chosen device's own access point.
        registerCamBtn.setOnClickListener {
            if (selectedCameraDevice != null) {
                // Re-enabled when device info arrives or the connection to the access point
                // fails.
                registerCamBtn.disabled(true)
                selectedCameraDevice?.let {
                    post(EventConnectToWifiNetwork(it.SSID))
                }

                progressDialog = ProgressDialog.show(
                        requireContext(),
                        "Connecting to ${selectedCameraDevice?.SSID}",
                        "please wait."
                )
            }
        }

        cameraNameEdit.setText("IOT Device")

    }

    /**
     * Swaps the register container for the Wi-Fi form only when a MAC is known; otherwise it only
     * shows a toast and the screen stays as it is.
     */
    private fun changeUIToWifiModeIfPossible() {
        if (deviceMac != null) {
            containerRegisterCamera.visible(false)
            containerSetWifi.visible(true)
        } else {
            "Waiting for device info..".toastShort()
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onWifiConnectDone(event: EventConnectToWifiNetworkDone) {

        progressDialog?.cancel()

        // One done event serves both joins; they are told apart by the "CROW-" prefix, the same
        // prefix WifiIotDevicesFragment scans for, and any other SSID counts as the return to the
        // previous network.
        if (event.data.SSID.startsWith("CROW-")) {
            // connected to the IOT device's own access point
            if (event.error == null) {
                "Connected to ${event.data.SSID}".toastShort()
                post(EventRequestIotInfo())
                progressDialog = ProgressDialog.show(
                        requireContext(),
                        "Trying to get device info from IOT Device",
                        "please wait."
                )
            } else {
                "IOT Device wifi connection Failed . code: ${event.error?.message}".toastShort()
                registerCamBtn.disabled(false)
            }

        } else {
            // connected to the previous wifi network
            if (NetworkUtil.isNetworkAvailable()) {

                // Step five: uses the MAC and type from the info reply and the same newUuid sent
                // in the bind.
                post(
                        EventRegisterIotDevice(
                                /* panelId = */  UserSession.getInstance().currentPanel.id,
                                /* deviceName = */ cameraNameEdit.text.toString(),
                                /* deviceType = */ deviceType,
                                /* macAddress = */ deviceMac,
                                /* uuid = */ newUuid
                        )
                )

                progressDialog = ProgressDialog.show(
                        requireContext(),
                        "Trying to register IOT Device to Cloud",
                        "please wait."
                )

            } else {
                "Wifi connection Failed . code: ${event.error?.message}".toastShort();
                // Lets the user resend credentials, which restarts from the bind step.
                wifiConfigUpdateBtn.disabled(false)
            }
        }


    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onWifiCredsSendDone(event: EventRequestIotInfoDone) {
        // Re-enabled whatever the reply, so the user can retry the join and the info request.
        registerCamBtn.disabled(false)
        progressDialog?.cancel()
        // A reply with "OK" but no "mac" still leaves deviceMac null: the toast reports failure
        // and the form stays hidden.
        if (event.res.containsKey("OK")) {
            this.deviceMac = event.res["mac"]
            this.deviceType = event.res["fw_name"]
            (if (deviceMac != null) "Device info received" else "Failed to get device info from wifi network").toastShort()
            changeUIToWifiModeIfPossible()
        } else {
            "Error getting DEVICE INFO".toastShort()
        }
    }

    /**
     * All three handlers share a name and are told apart only by parameter type, which is what
     * EventBus uses to pick the handler for each event. Step four: after a bind reply with "OK",
     * it rejoins the previous network; onWifiConnectDone handles the result in its non-"CROW-"
     * branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onWifiCredsSendDone(event: EventRequestIotDeviceBindDone) {
        progressDialog?.cancel()
        if (event.res.containsKey("OK")) {
            "Success - Wifi is set!".toastShort();
            wifiSsidEdit.closeKeyboard()
            wifiPassEdit.closeKeyboard()

            post(EventConnectToPreviousWifiNetwork())

            progressDialog = ProgressDialog.show(
                    requireContext(),
                    "Connecting to internet",
                    "please wait."
            )

        } else {
            "Wifi Creds binding Failed".toastShort();
            wifiConfigUpdateBtn.disabled(false)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onWifiCredsSendDone(event: EventActionDone<EventRegisterIotDevice, IotDevice>) {
        progressDialog?.cancel()
        if (event.error == null) {

            "Success - Registration succeeded!".toastShort()

            // Sends the "switch", "on", "false" settings for the new device.
            NetworkManager.get().iotApi.updateIotDevice(
                    UserSession.getInstance().currentPanel.id,
                    deviceMac!!,
                    UpdateIotDeviceRequestBody(
                            "switch",
                            "on",
                            "false"
                    )
            )

            post(EventNavigateTo(0))
        } else {
            Log.e(TAG, "Failed to register iot device", event.error)
            "Registration to Cloud Failed".toastShort();
            // Re-enabling this button means a retry resends credentials first rather than only
            // repeating registration.
            wifiConfigUpdateBtn.disabled(false)
        }
    }


    override fun dataType(): DataType {
        return DataType.IpCameras
    }
}
