/*
 * Bridges app events to Bluetooth Low Energy work. On start it registers on the event bus and
 * builds a BleProtoCommunicator from the service and characteristic UUIDs, request code, ping
 * period and timeout in the companion. A request for BleIpCameras data activates the communicator
 * on the current activity inside Bluetooth and location service checks. Activity results carrying
 * the enable-Bluetooth request code are passed back to the communicator. A separate scan routine
 * collects matching devices into a map keyed by address and posts the whole map after each result.
 */
package com.galvinix.gateway.suricataCore.components

import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventActivityResult
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.exception.CrowBleException
import com.galvinix.gateway.suricataCore.extensions.toArrayList
import com.galvinix.gateway.suricataCore.extensions.toHexString
import com.galvinix.gateway.suricataCore.util.withBluetoothService
import com.galvinix.gateway.suricataCore.util.withLocationService
import com.polidea.rxandroidble2.RxBleClient
import com.polidea.rxandroidble2.scan.ScanFilter
import com.polidea.rxandroidble2.scan.ScanSettings
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import ru.welvilio.blecommunicator.BleDeviceDescriptor
import ru.welvilio.bleprotocommunicator.BleProtoCommunicator
import java.util.UUID

/**
 * Component which uses the BLE API
 */
class ComponentBLE : Component() {
    /**
     * Null until onStart builds it; every use is a safe call, so nothing happens before then.
     */
    internal var bleProtoCommunicator: BleProtoCommunicator? = null
    private var rxBleClient: RxBleClient? = null
    /**
     * Handle to the running scan; disposing it ends the scan.
     */
    private var scanSubscription: Disposable? = null
    /**
     * Keyed by Bluetooth device address, so repeated results for one device replace its descriptor
     * instead of adding entries.
     */
    private val bleMap = HashMap<String, BleDeviceDescriptor>()

    override fun onStart() {
        super.onStart()
        // Each onStart replaces any earlier communicator; if App.get() is null, a null bus and
        // context are passed in.
        bleProtoCommunicator = BleProtoCommunicator(App.get()?.welvilioBus, App.get(), BLE_REQUEST_ENABLE_BT_RESULT_CODE, BLE_UUID_SERVICE,
                BLE_UUID_RXTX, BLE_UUID_FC, BLE_PING_PERIOD_MS, BLE_TIMEOUT_INTERVAL_MS)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventRequestData) {
        // Requests for any other data type are ignored here.
        if (event.type == DataType.BleIpCameras) {
            withBluetoothService({
                withLocationService({
                    bleProtoCommunicator?.activate(App.get()?.currentActivity)
                })
            }, {
                // The fallback of withBluetoothService reports failure as a BleIpCameras event
                // carrying an exception, so listeners get either data or this error under the same
                // type.
                post(EventReceivedData(DataType.BleIpCameras, CrowBleException("Missing Location Permission")))
            })
        }
    }

    /**
     * Scans in low-latency mode for every match advertising either UUID in BLE_UUID_FIND; nothing
     * is scanned if rxBleClient is null.
     */
    private fun startRxBleScan() {
        with(rxBleClient
                ?.scanBleDevices(
                        ScanSettings.Builder()
                                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .build(),
                        ScanFilter.Builder().setServiceUuid(ParcelUuid(BLE_UUID_FIND[0])).build(),
                        ScanFilter.Builder().setServiceUuid(ParcelUuid(BLE_UUID_FIND[1])).build()
                )
                ?.subscribe({ result ->
                    bleMap[result.bleDevice.bluetoothDevice.address] = BleDeviceDescriptor(
                            result.bleDevice.name,
                            result.bleDevice.macAddress,
                            result.bleDevice.bluetoothDevice,
                            result.scanRecord.advertiseFlags,
                            result.scanRecord.bytes.toHexString(),
                            result.scanRecord.serviceUuids?.map { it.uuid },
                            result.scanRecord.manufacturerSpecificData.toArrayList()?.map { data -> String(data) },
                            result.rssi
                    )
                    // The same mutable map is posted after every result, so receivers see all
                    // devices found so far, not just the newest.
                    post(EventReceivedData(DataType.BleIpCameras, bleMap))
                }, {
                    // Scan errors are posted under the same data type with the throwable as
                    // payload instead of the map.
                    post(EventReceivedData(DataType.BleIpCameras, it))
                })) {
            // The Disposable from subscribe, or null, becomes the current scan handle that the
            // delayed task below disposes.
            scanSubscription = this
        }

        // Stop scanning once the scan window has elapsed
        Handler(Looper.getMainLooper()).postDelayed({ scanSubscription?.dispose() }, BLE_SCAN_DURATION_MS)
    }

    /**
     * With no thread mode this handler runs on the posting thread, unlike the main-thread handler
     * above.
     */
    @Subscribe
    fun onEvent(msg: EventActivityResult) {
        // Only the enable-Bluetooth request code goes to the communicator; any other code is just
        // logged.
        when (msg.requestCode) {
            BLE_REQUEST_ENABLE_BT_RESULT_CODE -> {
                bleProtoCommunicator?.onActivityResult(msg.requestCode, msg.resultCode)
            }
            else -> {
                Log.e("App", "Unexpected requestCode in MsgActivityResult handler: ${msg.requestCode}")
            }
        }
    }

    companion object {
        const val TAG = "ComponentBLE"
        /**
         * A device advertising either of these service UUIDs passes the scan filters.
         */
        val BLE_UUID_FIND = arrayOf<UUID>(UUID.fromString("7219c731-ea49-4938-882d-b2ed1c11a70b"),
                UUID.fromString("16916abb-f6c0-4a82-ed4e-481d439c8102"))

        /**
         * Service UUID plus the RXTX and FC characteristic UUIDs handed to the communicator.
         */
        val BLE_UUID_SERVICE: UUID = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc440")
        val BLE_UUID_FC: UUID = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc442")
        val BLE_UUID_RXTX: UUID = UUID.fromString("bf5f9c15-c734-4e0f-964d-52679d4bc441")

        /**
         * Given to the communicator and matched again in the activity-result handler.
         */
        const val BLE_REQUEST_ENABLE_BT_RESULT_CODE = 1
        /**
         * The scan is disposed 10 s after it starts; the communicator gets a 7 s ping period and a
         * 23 s timeout, a little over three ping periods.
         */
        const val BLE_SCAN_DURATION_MS = 10000L
        const val BLE_PING_PERIOD_MS = 7000L
        const val BLE_TIMEOUT_INTERVAL_MS = 23000L
    }
}
