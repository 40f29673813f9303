/*
 * Lists nearby BLE devices that advertise one of the service UUIDs in ComponentBLE.BLE_UUID_FIND,
 * and opens a settings screen for the device the user taps. While resumed, it subscribes to scan
 * messages on the welvilio bus, resets the device cache and starts a scan. Each clean scan
 * completion starts another scan, so scanning loops until the fragment is detached or BLE reports
 * a fault. Found and known devices are filtered, stored by address in itemsMap and posted as
 * EventReceivedData for this data type.
 */
package com.galvinix.gatewaymobile.ip_camera

import android.app.AlertDialog
import android.os.Bundle
import android.util.Log
import com.chad.library.adapter.base.BaseViewHolder
import com.galvinix.gateway.suricataCore.App
import com.galvinix.gateway.suricataCore.components.ComponentBLE
import com.galvinix.gateway.suricataCore.events.DataType
import com.galvinix.gateway.suricataCore.events.EventReceivedData
import com.galvinix.gateway.suricataCore.events.EventRequestData
import com.galvinix.gateway.suricataCore.fragment.BaseListFragment
import com.galvinix.gatewaymobile.R
import ru.welvilio.blecommunicator.BleDeviceDescriptor
import ru.welvilio.blecommunicator.messages.internal.BleCmdResetCache
import ru.welvilio.blecommunicator.messages.internal.BleCmdStartScan
import ru.welvilio.blecommunicator.messages.internal.BleEventScanCompleted
import ru.welvilio.blecommunicator.messages.internal.BleEventScanFoundDevice
import ru.welvilio.blecommunicator.messages.internal.BleResponseKnownDevices
import ru.welvilio.blecommunicator.messages.internal.BleResponseScanDenied
import ru.welvilio.blecommunicator.messages.internal.BleResponseScanStarted
import ru.welvilio.utils.messager.IBusMessage
import ru.welvilio.utils.messager.ISubscriber

class BleIpCamerasFragment : BaseListFragment<BleDeviceDescriptor>(), ISubscriber {

    companion object {
        /**
         * Number of completed scans allowed to end with an empty list before the cache is reset
         * again. With 3, the reset comes on the fourth completion.
         */
        private const val MAX_UNSUCCESS_SCANS = 3
        const val TAG = "BleIpCamerasFragment"
    }

    /**
     * Devices are keyed by deviceAddress, so a device reported again replaces its earlier
     * descriptor instead of adding a second row.
     */
    private val itemsMap: HashMap<String, BleDeviceDescriptor> = HashMap()

    /**
     * Set when a scan-started response arrives and cleared on completion. A denial clears it only
     * while the fragment is added.
     */
    private var mIsInScan = false
    /**
     * Counts completed scans since the last cache reset made by the empty-list rule; onResume does
     * not set it back to zero.
     */
    private var mScansCount = 0

    override fun dataType(): DataType {
        return DataType.BleIpCameras
    }

    override fun layoutResId(): Int {
        return R.layout.content_list
    }

    override fun itemLayoutResId(): Int {
        return android.R.layout.simple_list_item_2
    }

    override fun onResume() {
        super.onResume()
        post ( EventRequestData ( dataType() ) )
        // Subscribing happens before forceBleRefresh sends its commands, so the replies to that
        // reset and scan can reach onNewMessage.
        App.get()?.welvilioBus?.subscribe(this, BleResponseScanDenied::class.java)
        App.get()?.welvilioBus?.subscribe(this, BleResponseScanStarted::class.java)
        App.get()?.welvilioBus?.subscribe(this, BleEventScanCompleted::class.java)
        App.get()?.welvilioBus?.subscribe(this, BleEventScanFoundDevice::class.java)
        App.get()?.welvilioBus?.subscribe(this, BleResponseKnownDevices::class.java)
        App.get()?.welvilioBus?.subscribe(this, BleCmdResetCache::class.java)
        forceBleRefresh()
    }

    override fun onPause() {
        // Drops the same six subscriptions taken in onResume, so no scan message reaches the
        // fragment while it is paused.
        App.get()?.welvilioBus?.unSubscribe(this, BleResponseScanDenied::class.java)
        App.get()?.welvilioBus?.unSubscribe(this, BleResponseScanStarted::class.java)
        App.get()?.welvilioBus?.unSubscribe(this, BleEventScanCompleted::class.java)
        App.get()?.welvilioBus?.unSubscribe(this, BleEventScanFoundDevice::class.java)
        App.get()?.welvilioBus?.unSubscribe(this, BleResponseKnownDevices::class.java)
        App.get()?.welvilioBus?.unSubscribe(this, BleCmdResetCache::class.java)
        super.onPause()
    }

    /**
     * Left empty; the list is filled from bus messages in onNewMessage.
     */
    override fun requestData() {
        // NOP
    }

    override fun initView() {
        recyclerView().layoutManager = layoutManager()
        dividerVertical()?.apply {
            recyclerView().addItemDecoration(this)
        }
        adapter = createAdapter()
        recyclerView().adapter = adapter
    }

    override fun convertItemToView(helper: BaseViewHolder, item: BleDeviceDescriptor) {
        helper.apply {
            setText(android.R.id.text1, item.deviceName)
            setText(android.R.id.text2, item.deviceAddress)
            // Tapping a row opens bleCameraSettingsFrag with the device address under the key
            // bleAddress.
            itemView.setOnClickListener {
                navController().navigate(R.id.bleCameraSettingsFrag,
                    Bundle().apply {
                        this.putString("bleAddress", item.deviceAddress)
                    })
            }
        }
    }

    /**
     * Returns true as soon as any UUID in BLE_UUID_FIND is among the device's service UUIDs; a
     * device with no service UUIDs never matches.
     */
    private fun isDesiredDevice (deviceDescriptor: BleDeviceDescriptor): Boolean {
        ComponentBLE.BLE_UUID_FIND.forEach {
            if (deviceDescriptor.servicesUuids.contains(it))
                return true
        }
        return false
    }

    /**
     * Dispatches on message type. Found and known devices add filtered rows, and a cache reset
     * empties the list. Scan-started, denied and completed messages drive the rescan loop.
     */
    override fun onNewMessage(busMessage: IBusMessage) {
        if (busMessage is BleEventScanFoundDevice) {
            Log.e(TAG, "Received BLE item, msg ${busMessage.javaClass.simpleName} #${busMessage.hashCode()} ADDR: ${busMessage.descriptor.deviceAddress}")
            if (isDesiredDevice(busMessage.descriptor)) {
                Log.i(TAG, "Add BLE item, msg ${busMessage.javaClass.simpleName} #${busMessage.hashCode()} ADDR: ${busMessage.descriptor.deviceAddress}")
                addItem(busMessage.descriptor)
            }
        } else if (busMessage is BleCmdResetCache) {
            itemsMap.clear()
            adapter?.setNewData( listOf())
        } else if (busMessage is BleResponseKnownDevices) {
            // A known-devices reply replaces the current rows rather than merging with them.
            itemsMap.clear()
            adapter?.setNewData(listOf())
            busMessage.devicesMap.values.forEach {desc ->
                Log.e(TAG, "Received BLE item, msg ${busMessage.javaClass.simpleName} #${busMessage.hashCode()} ADDR: ${desc.deviceAddress}")
                if (isDesiredDevice(desc)) {
                    Log.i(TAG, "Add BLE item, msg ${busMessage.javaClass.simpleName} #${busMessage.hashCode()} ADDR: ${desc.deviceAddress}")
                    addItem(desc)
                }

            }
        } else if (busMessage is BleResponseScanStarted) {
            mIsInScan = true
            // A started scan can report disabled location; the user is told through a dialog,
            // while the scan is still marked as running.
            notifyGpsRequiredIfNeeded(busMessage.gpsDisabled)
        } else if (busMessage is BleResponseScanDenied) {
            if (isAdded)
                mIsInScan = false
        } else if (busMessage is BleEventScanCompleted) {

            // The count is raised before the fault check, so faulted scans also advance it.
            mScansCount += 1
            val bleFaulted = busMessage.bleFault
            notifyBleFailedIfNeeded(bleFaulted)
            mIsInScan = false
            // Rescans only while attached and with no BLE fault; otherwise the loop stops until
            // the next onResume.
            if (isAdded && !bleFaulted) {
                // Example: with no devices found, completions one to three only rescan. The fourth
                // makes mScansCount 4, which exceeds 3, so the count is zeroed and a cache reset
                // is sent before the next scan.
                if (mScansCount > MAX_UNSUCCESS_SCANS && itemsSize() == 0) {
                    mScansCount = 0
                    App.get()?.welvilioBus?.send(BleCmdResetCache())
                }
                App.get()?.welvilioBus?.send(BleCmdStartScan(10000))
            }
        }
    }


    /**
     * Runs on every resume: empties the BLE cache, then immediately starts a new scan.
     */
    private fun forceBleRefresh() {
        App.get()?.welvilioBus?.send(BleCmdResetCache())
        App.get()?.welvilioBus?.send(BleCmdStartScan(10000))

    }

    private fun itemsSize() : Int {
        return itemsMap.size
    }

    /**
     * Shows a one-button dialog when the completed scan reports a BLE fault; the button only
     * closes it.
     */
    private fun notifyBleFailedIfNeeded(bleFault: Boolean) {
        if (bleFault) {
            AlertDialog.Builder(requireContext())
                .setTitle("BlueTooth Disabled")
                .setMessage("Please turn on BlueTooth Services and enable BlueTooth Permission for Bluetooth pairing to work properly")
                .setPositiveButton("OK") { _, _ ->
                    // NOP
                }.show()
        }
    }

    private fun notifyGpsRequiredIfNeeded(gpsDisabled: Boolean) {
        if (gpsDisabled) {
            AlertDialog.Builder(requireContext())
                .setTitle("Location Services Disabled")
                .setMessage("Please turn on Location Services and enable Location Permission for Bluetooth pairing to work properly")
                .setPositiveButton("OK") { _, _ ->
                    // NOP.
                }.show()
        }
    }

    /**
     * Stores or replaces the device by address, then posts the whole map, not only the new entry,
     * as EventReceivedData.
     */
    private fun addItem(item: BleDeviceDescriptor) {
        itemsMap.put(item.deviceAddress, item)

        post(EventReceivedData(dataType(), itemsMap))
    }

}
