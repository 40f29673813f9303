/*
 * Runs a camera setup screen that connects to one camera over BLE and walks it through clock sync,
 * cloud registration and Wi-Fi setup. Each resume subscribes to BLE responses on the MessageBus
 * and connects to the address from the arguments. Each pause disconnects and unsubscribes, so the
 * flow restarts from the connect step on every return. Once the link is ready, the fragment
 * derives a serial number and shows the registration form. The registration result arrives through
 * @Subscribe onActionDone, which sends cloud credentials over BLE and switches to the Wi-Fi form,
 * whose save response leads back to the camera list.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.components.DataRepo
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventActionDone
import com.galvinix.gateway.suricataCore.events.EventNavigateTo
import com.galvinix.gateway.suricataCore.events.EventRegisterCameraDevice
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.extensions.disabled
import com.galvinix.gateway.suricataCore.extensions.visible
import com.galvinix.gateway.suricataCore.fragment.BaseFragment
import com.galvinix.gateway.suricataCore.network.model.response.RegisterCameraResponse
import com.galvinix.gateway.suricataCore.util.closeKeyboard
import com.galvinix.gateway.suricataCore.util.toastShort
import com.galvinix.gatewaymobile.R
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.welvilio.blecommunicator.messages.internal.BleCmdConnect
import ru.welvilio.blecommunicator.messages.internal.BleCmdDisconnect
import ru.welvilio.blecommunicator.messages.internal.BleEventConnectionError
import ru.welvilio.blecommunicator.messages.internal.BleEventDisconnectHappens
import ru.welvilio.blecommunicator.messages.internal.BleEventReadyToCommunicate
import ru.welvilio.blecommunicator.messages.internal.BleResponseConnectDenied
import ru.welvilio.blecommunicator.messages.internal.BleResponseConnectNoSuchDevice
import ru.welvilio.bleprotocommunicator.messages.aux.ECameraErrorCode
import ru.welvilio.bleprotocommunicator.messages.aux.EWiFiSecurityType
import ru.welvilio.bleprotocommunicator.messages.aux.GenericResponse
import ru.welvilio.bleprotocommunicator.messages.aux.WiFiConfig
import ru.welvilio.bleprotocommunicator.messages.input.GetCameraInfoResponse
import ru.welvilio.bleprotocommunicator.messages.input.SetCloudCredentialsResponse
import ru.welvilio.bleprotocommunicator.messages.input.SetTimeResponse
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigGetResponse
import ru.welvilio.bleprotocommunicator.messages.input.WiFiConfigSetResponse
import ru.welvilio.bleprotocommunicator.messages.output.SetCloudCredentials
import ru.welvilio.bleprotocommunicator.messages.output.SetTime
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigGet
import ru.welvilio.bleprotocommunicator.messages.output.WiFiConfigSet
import ru.welvilio.utils.messager.IBusMessage
import ru.welvilio.utils.messager.ISubscriber
import ru.welvilio.utils.messager.MessageBus

/**
 * Implements ISubscriber so that the MessageBus delivers every subscribed message type to
 * onNewMessage.
 */
class BleCameraSettingsFragment: BaseFragment(), ISubscriber {
    companion object {
        const val TAG = "BleCameraSettingsFragment"
        const val BLE_ADDRESS_ARG = "bleAddress"
    }

    private var cameraInfo: GetCameraInfoResponse? = null
    /**
     * Stays null until BleEventReadyToCommunicate arrives, so pressing the register button before
     * then only shows the corrupted-info toast.
     */
    private var serialNum: String? = null
    /**
     * Handler bound to the main looper; the Wi-Fi handlers post view changes through it so those
     * changes run on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())

    override fun requestData() {
    }

    override fun dataType(): DataType {
        return DataType.IpCameras
    }

    override fun layoutResId(): Int {
        return R.layout.fragment_ble_cam_settings
    }

    override fun showContentOnly(): Boolean {
        return true
    }

    /**
     * Every subscription is made before BleCmdConnect is sent, so connection outcomes and later
     * responses have a listener when they are published.
     */
    override fun onResume() {
        super.onResume()
        post(EventRequestData(dataType()))
        welvilioBus()?.subscribe(this, GetCameraInfoResponse::class.java)
        welvilioBus()?.subscribe(this, BleEventReadyToCommunicate::class.java)
        welvilioBus()?.subscribe(this, SetTimeResponse::class.java)
        welvilioBus()?.subscribe(this, WiFiConfigGetResponse::class.java)
        welvilioBus()?.subscribe(this, SetCloudCredentialsResponse::class.java)
        welvilioBus()?.subscribe(this, BleResponseConnectDenied::class.java)
        welvilioBus()?.subscribe(this, BleResponseConnectNoSuchDevice::class.java)
        welvilioBus()?.subscribe(this, BleEventConnectionError::class.java)
        welvilioBus()?.subscribe(this, BleEventDisconnectHappens::class.java)
        welvilioBus()?.subscribe(this, WiFiConfigSetResponse::class.java)
        // Uses the BLE address passed under BLE_ADDRESS_ARG; if that argument is absent, the
        // address passed is null.
        welvilioBus()?.send(BleCmdConnect(arguments?.getString(BLE_ADDRESS_ARG)))
    }

    /**
     * Mirrors onResume type for type, so a paused fragment receives no BLE messages, and drops the
     * connection each time.
     */
    override fun onPause() {
        super.onPause()
        welvilioBus()?.send(BleCmdDisconnect())
        welvilioBus()?.unSubscribe(this, GetCameraInfoResponse::class.java)
        welvilioBus()?.unSubscribe(this, BleEventReadyToCommunicate::class.java)
        welvilioBus()?.unSubscribe(this, SetTimeResponse::class.java)
        welvilioBus()?.unSubscribe(this, WiFiConfigGetResponse::class.java)
        welvilioBus()?.unSubscribe(this, SetCloudCredentialsResponse::class.java)
        welvilioBus()?.unSubscribe(this, BleResponseConnectDenied::class.java)
        welvilioBus()?.unSubscribe(this, BleResponseConnectNoSuchDevice::class.java)
        welvilioBus()?.unSubscribe(this, BleEventConnectionError::class.java)
        welvilioBus()?.unSubscribe(this, BleEventDisconnectHappens::class.java)
        welvilioBus()?.unSubscribe(this, WiFiConfigSetResponse::class.java)
    }

    override fun initView() {
        // The progress bar stays visible until BleEventReadyToCommunicate hides it.
        requireView()?.findViewById<View>(R.id.progressBarIpCam)?.visible(true)
        // Saving always uses WPA2_PSK with the current SSID and password fields, and the button
        // stays disabled until WiFiConfigSetResponse re-enables it.
        requireView()?.findViewById<Button>(R.id.wifiConfigUpdateBtn)?.setOnClickListener {
            welvilioBus()?.send(
                WiFiConfigSet(
                    WiFiConfig(
                        EWiFiSecurityType.WPA2_PSK,
                        requireView()?.findViewById<EditText>(R.id.wifiSsidEdit)?.text.toString(),
                        requireView()?.findViewById<EditText>(R.id.wifiPassEdit)?.text.toString()
                    )
                )
            )
            requireView().findViewById<View>(R.id.wifiConfigUpdateBtn)?.disabled(true)
        }

        requireView()?.findViewById<Button>(R.id.registerCamBtn)?.setOnClickListener {
            // A local copy lets the null check smart-cast, because the mutable property could
            // change between the check and its use.
            val serialNum = serialNum

            if (serialNum != null) {
                // Disabled until onActionDone re-enables it, which blocks repeat registrations
                // while one is pending.
                requireView()?.findViewById<View>(R.id.registerCamBtn)?.disabled(true)
                post(EventRegisterCameraDevice(
                    name = requireView()?.findViewById<EditText>(R.id.cameraNameEdit)?.text.toString(),
                    serialNumber = serialNum,
                ))
            }

            // Reads the property again, so the toast appears only when no serial number has been
            // derived yet.
            if (this.serialNum == null) {
                toastShort(getString(R.string.corrupted_camera_info))
            }
        }

        // Suggests the next free number from the cached panel data, for example two known cameras
        // give "Camera 3", and missing data gives "Camera 1".
        requireView()?.findViewById<EditText>(R.id.cameraNameEdit)?.setText("Camera ${(DataRepo.get().currentPanelData()?.ipCameras?.size ?: 0) + 1}")
    }

    /**
     * Routes by runtime type to the matching onMessage overload; any other message type is
     * ignored.
     */
    override fun onNewMessage(msg: IBusMessage) {
        when(msg) {
            is GetCameraInfoResponse -> onMessage(msg)
            is SetTimeResponse -> onMessage(msg)
            is WiFiConfigGetResponse -> onMessage(msg)
            is WiFiConfigSetResponse -> onMessage(msg)
            is BleResponseConnectDenied -> onMessage(msg)
            is BleResponseConnectNoSuchDevice -> onMessage(msg)
            is BleEventConnectionError -> onMessage(msg)
            is BleEventDisconnectHappens -> onMessage(msg)
            is BleEventReadyToCommunicate -> onMessage(msg)
            is SetCloudCredentialsResponse -> onMessage(msg)
        }
    }

    /**
     * Shows a toast only for non-success codes, for example "Set Time Error:" followed by the enum
     * constant's name.
     */
    private fun shortToastForError(msg: GenericResponse, typeName: String) {
        if (msg.code != ECameraErrorCode.STATUS_SUCCESS) {
            Toast.makeText(requireContext(), "$typeName Error: ${msg.code.name}", Toast.LENGTH_SHORT).show()
        }
    }

    fun onMessage(msg: GetCameraInfoResponse) {
        cameraInfo = msg
        shortToastForError(msg, "Get Camera Info")
    }

    fun onMessage(msg: BleEventReadyToCommunicate) {
        // Sets the camera's clock to the phone's current epoch seconds, then asks for its Wi-Fi
        // config to fill the form.
        welvilioBus()?.send(SetTime(System.currentTimeMillis() / 1000))
        welvilioBus()?.send(WiFiConfigGet())
        // Strips the colons from the BLE MAC address, so "AA:BB:CC:DD:EE:FF" becomes
        // "AABBCCDDEEFF", and that value is later sent as the camera serial number.
        serialNum = msg.device.address.replace(":", "")

        // Ends the connecting state and reveals the registration form.
        requireView().findViewById<View>(R.id.progressBarIpCam)?.visible(false)
        requireView().findViewById<View>(R.id.containerRegisterCamera)?.visible(true)

        Toast.makeText(context, "Serial number (onMessage): $serialNum", Toast.LENGTH_SHORT).show()
    }

    fun onMessage(msg: SetTimeResponse) {
        shortToastForError(msg, "Set Time")
    }

    fun onMessage(msg: WiFiConfigGetResponse) {
        shortToastForError(msg, "Get Wifi Config")
        // Fills the form with the camera's current SSID and password on the main thread.
        handler.post {
            requireView().findViewById<EditText>(R.id.wifiSsidEdit)?.setText(msg.wiFiConfig.ssid)
            requireView().findViewById<EditText>(R.id.wifiPassEdit)?.setText(msg.wiFiConfig.pass)
        }
    }

    fun onMessage(msg: SetCloudCredentialsResponse) {
        // A success is announced as a finished registration; any other code goes through the
        // generic error toast.
        if (msg.code == ECameraErrorCode.STATUS_SUCCESS) {
            toastShort(getString(R.string.camera_registered))
        }
        else {
            shortToastForError(msg, "Cloud Config")
        }
    }

    /**
     * Navigates to the camera list whatever the response code is, while a failure code is still
     * reported by the toast below.
     */
    fun onMessage(msg: WiFiConfigSetResponse) {
        handler.post {
            requireView().findViewById<View>(R.id.wifiConfigUpdateBtn)?.disabled(false)
            post(EventNavigateTo(R.id.IpCamerasFragment))
            requireView().findViewById<View>(R.id.wifiPassEdit)?.closeKeyboard()
            requireView().findViewById<View>(R.id.wifiSsidEdit)?.closeKeyboard()
            requireView().findViewById<View>(R.id.cameraNameEdit)?.closeKeyboard()
        }
        shortToastForError(msg, "Wifi Config")
    }

    /**
     * Each of these four connection handlers only shows a toast with the device address; the
     * progress bar and forms keep their current state.
     */
    fun onMessage(msg: BleResponseConnectDenied) {
        toastShort("BLE Connect Error: Connect Denied ${msg.deviceAddress}")
    }

    fun onMessage(msg: BleResponseConnectNoSuchDevice) {
        toastShort("BLE Connect Error: No Such Device ${msg.deviceAddress}")
    }

    fun onMessage(msg: BleEventConnectionError) {
        toastShort("BLE Connect Fatal Error ${msg.deviceAddress}")
    }

    fun onMessage(msg: BleEventDisconnectHappens) {
        toastShort("BLE Disconnect Happens ${msg.deviceAddress}")
    }

    /**
     * Receives the outcome of the EventRegisterCameraDevice posted by the register button,
     * delivered on the main thread in posting order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onActionDone(event: EventActionDone<RegisterCameraResponse, RegisterCameraResponse>) {
        // Re-enabled in every outcome, so the user can retry after a failure.
        requireView().findViewById<View>(R.id.registerCamBtn)?.disabled(false)

        // No error with data means a new registration whose credentials must be pushed to the
        // camera; no error without data is reported as an update.
        if (event.error == null) {
            if (event.data != null) {
                event.data?.let {
                    // Sends the API key and secret, each entry point wrapped in a single-element
                    // list, and the camera's answer arrives later as SetCloudCredentialsResponse.
                    welvilioBus()?.send(SetCloudCredentials(
                        it.api?.key,
                        it.api?.secret,
                        listOf(it.wsEntryPoint),
                        listOf(it.restEntryPoint)))
                }

                // Shown right after sending, before the camera has confirmed the credentials.
                toastShort("Trying to send cloud creds via BLE")
            } else {
                toastShort("Camera Updated Successfully!")
            }
        } else {
            toastShort("Failed to register camera in the cloud. Code error: ${event.error?.message}")
        }

        // Runs after success and failure alike, so the screen always moves on to the Wi-Fi form.
        requireView().findViewById<View>(R.id.containerRegisterCamera)?.visible(false)
        requireView().findViewById<View>(R.id.containerSetWifi)?.visible(true)
    }

    /**
     * Returns null when App.get() does, and every caller uses a safe call, so those sends and
     * subscriptions are then skipped.
     */
    fun welvilioBus(): MessageBus? = App.get()?.welvilioBus
}
