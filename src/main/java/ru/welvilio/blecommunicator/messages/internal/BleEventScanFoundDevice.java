/*
 * Bus event for one device found during a scan; instead of holding the scan fields separately, the
 * constructor packs them into a single BleDeviceDescriptor that subscribers read through
 * descriptor.
 */
package ru.welvilio.blecommunicator.messages.internal;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

import ru.welvilio.blecommunicator.BleDeviceDescriptor;
import ru.welvilio.utils.messager.IBusMessage;

/**
 * ble event scan found device
 */

public class BleEventScanFoundDevice implements IBusMessage
{
    public final BleDeviceDescriptor descriptor;

    /**
     * Arguments go to the BleDeviceDescriptor constructor in the order they arrive, so any change
     * to the parameter order here must match that constructor; this class neither validates nor
     * copies the lists.
     */
    public BleEventScanFoundDevice(String deviceName, final String deviceAddress,
                                   BluetoothDevice bluetoothDevice,
                                   int advertiseFlags, final String scanRecordBytesHex,
                                   final List<UUID> servicesUuids,
                                   final List<String> manufacturerSpecificData,
                                   final int rssi)
    {
        descriptor = new BleDeviceDescriptor(deviceName,
                deviceAddress,
                bluetoothDevice,
                advertiseFlags,
                scanRecordBytesHex,
                servicesUuids,
                manufacturerSpecificData,
                rssi);
    }

    @Override
    public String getShortDesc()
    {
        return BleEventScanFoundDevice.class.getSimpleName();
    }
}
