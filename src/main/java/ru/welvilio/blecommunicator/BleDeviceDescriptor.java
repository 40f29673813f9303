/*
 * Holds what one scan reported about a device: its name, address, Bluetooth handle, advertised
 * flags, raw scan record as hex, service UUIDs, manufacturer data and signal strength. Every field
 * is final and is set once in the constructor, so a descriptor never changes after it is built.
 */
package ru.welvilio.blecommunicator;

import android.bluetooth.BluetoothDevice;

import java.util.List;
import java.util.UUID;

/**
 * One device found by a scan, as BLECommunicator keeps it in its cache by address.
 */
public class BleDeviceDescriptor
{
    public final String deviceName;
    public final String deviceAddress;
    public final BluetoothDevice device;
    public final int advertiseFlags;
    public final String scanRecordBytesHex;
    public final List<UUID> servicesUuids;
    public final List<String> manufacturerSpecificData;
    public final int rssi;

    public BleDeviceDescriptor(String deviceName, String deviceAddress,
                               BluetoothDevice device,
                               int advertiseFlags, String scanRecordBytesHex,
                               List<UUID> servicesUuids,
                               List<String> manufacturerSpecificData,
                               int rssi)
    {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        this.device = device;
        this.advertiseFlags = advertiseFlags;
        this.scanRecordBytesHex = scanRecordBytesHex;
        // The lists are stored as passed, not copied, so a caller that later changes them also
        // changes what this descriptor reports.
        this.servicesUuids = servicesUuids;
        this.manufacturerSpecificData = manufacturerSpecificData;
        this.rssi = rssi;
    }
}
